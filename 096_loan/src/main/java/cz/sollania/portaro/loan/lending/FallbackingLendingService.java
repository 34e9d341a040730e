/*
 * Chooses, for each lending, between two LendingService implementations using a per-department
 * switch resolved on the command's context. It calls primary when the switch is true and fallback
 * otherwise.
 */
package cz.sollania.portaro.loan.lending;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.result.LendingResult;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Podle nastaveni oddeleni pujci primarni sluzbou, jinak zalozni.
 */
@RequiredArgsConstructor
public class FallbackingLendingService implements LendingService {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> primaryEnabledProvider;
    @NonNull private final LendingService primary;
    @NonNull private final LendingService fallback;

    @Override
    public @NonNull LendingResult lend(@NonNull LendingCommand command) {
        // The switch is evaluated on every call rather than once when the service is built, and
        // exactly one of the two services receives the command.
        return primaryEnabledProvider.getOn(command.ctx()) ? primary.lend(command) : fallback.lend(command);
    }
}
