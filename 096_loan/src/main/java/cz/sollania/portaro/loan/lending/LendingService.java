package cz.sollania.portaro.loan.lending;

import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.result.LendingResult;

import lombok.NonNull;

/**
 * Pujceni: primo u pultu (interni) nebo u externi sluzby e-vypujcek.
 */
public interface LendingService {

    @NonNull LendingResult lend(@NonNull LendingCommand command);
}
