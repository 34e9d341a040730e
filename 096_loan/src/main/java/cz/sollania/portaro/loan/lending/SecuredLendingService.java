/*
 * Checks the current authentication's permission for the lending in the command's context before
 * delegating. When the check refuses, the security manager throws and the delegate is not called.
 */
package cz.sollania.portaro.loan.lending;

import cz.sollania.portaro.loan.LoanSecurityActions;
import cz.sollania.portaro.loan.lending.command.ExternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.loan.lending.command.LendingCommand;
import cz.sollania.portaro.loan.lending.result.LendingResult;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Overi opravneni k pujceni: externi vypujcka (LOAN_LEND_EXTERNAL), primo pujceni
 * (LOAN_LEND_INTERNAL, vynucene LOAN_LEND_INTERNAL_FORCE), jinak LOAN_LEND.
 */
@RequiredArgsConstructor
public class SecuredLendingService implements LendingService {

    @NonNull private final LendingService delegate;
    @NonNull private final SecurityManager securityManager;

    @Override
    public @NonNull LendingResult lend(@NonNull LendingCommand command) {
        // External and internal lendings are checked with the lender as subject. Any other command
        // type is checked as plain LOAN_LEND with no subject.
        if (command instanceof ExternalLendingCommand external) {
            securityManager.throwIfCannot(LoanSecurityActions.LOAN_LEND_EXTERNAL, command.currentAuth(), command.ctx(), external.lender());
        } else if (command instanceof InternalLendingCommand internal) {
            // A command with forced TRUE needs the force action instead of the plain internal one;
            // null counts as not forced.
            var action = Boolean.TRUE.equals(internal.forced()) ? LoanSecurityActions.LOAN_LEND_INTERNAL_FORCE : LoanSecurityActions.LOAN_LEND_INTERNAL;
            securityManager.throwIfCannot(action, command.currentAuth(), command.ctx(), internal.lender());
        } else {
            securityManager.throwIfCannot(LoanSecurityActions.LOAN_LEND, command.currentAuth(), command.ctx(), null);
        }
        return delegate.lend(command);
    }
}
