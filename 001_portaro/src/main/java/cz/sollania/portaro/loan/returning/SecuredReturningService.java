/*
 * Wraps another returning service and lets a return through only after a permission check on the
 * loan.
 */
package cz.sollania.portaro.loan.returning;

import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SecuredReturningService implements ReturningService {

    @NonNull private final ReturningService delegate;
    @NonNull private final SecurityManager securityManager;

    @Override
    public @NonNull ReturningResult returnLoan(@NonNull LoanReturnCommand command) {
        // Checks the loan-return action for the command's authentication, context and loan; the
        // delegate runs only if this call returns without throwing.
        securityManager.throwIfCannot(LoanSecurityActions.LOAN_RETURN, command.currentAuth(), command.ctx(), command.loan());
        return delegate.returnLoan(command);
    }
}
