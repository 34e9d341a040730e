/*
 * Picks one of two returning services per call, using a boolean looked up on the command's ctx
 * department rather than on the department where the loan is returned.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Podle nastaveni oddeleni vraci primarni sluzbou, jinak zalozni.
 */
@RequiredArgsConstructor
public class FallbackingReturningService implements ReturningService {

    @NonNull private final ContextualProvider<Department, @NonNull Boolean> primaryEnabledProvider;
    @NonNull private final ReturningService primary;
    @NonNull private final ReturningService fallback;

    @Override
    public @NonNull ReturningResult returnLoan(@NonNull LoanReturnCommand command) {
        // Exactly one service is called, and the other is not tried if the chosen one throws.
        return primaryEnabledProvider.getOn(command.ctx()) ? primary.returnLoan(command) : fallback.returnLoan(command);
    }
}
