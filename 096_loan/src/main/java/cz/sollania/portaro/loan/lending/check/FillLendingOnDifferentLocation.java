package cz.sollania.portaro.loan.lending.check;

import cz.sollania.portaro.business.command.CommandInterceptor;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Kdyz oddeleni kontrolu pujceni z jine lokace, nez ke ktere oddeleni patri nema zapnutou, doplni do prikazu, ze se varovani ignoruje.
 */
@RequiredArgsConstructor
public class FillLendingOnDifferentLocation implements CommandInterceptor<LendingCommand> {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> checkEnabledProvider;

    @Override
    public LendingCommand process(@NonNull LendingCommand command) {
        if (!(command instanceof InternalLendingCommand internal) || checkEnabledProvider.getOn(command.ctx())) {
            return command;
        }
        return internal.withIgnoreLendingOnDifferentLocation(true);
    }
}
