package cz.sollania.portaro.loan.lending.check;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;

import lombok.NonNull;

/**
 * Kontrola pred pujcenim exemplare; pujceni odmitne vyjimkou, normalni navrat ho povoli.
 */
public interface LendingChecker extends CommandInterceptor<InternalLendingCommand> {

    @Override
    void check(@NonNull InternalLendingCommand command);

}
