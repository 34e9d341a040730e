/*
 * Lending check that asks the security manager whether the current authentication may perform the
 * configured action on the reader being lent to, in the command's context department; a refusal
 * propagates as the thrown exception and stops the lending.
 */
package cz.sollania.portaro.loan.lending.check;

import cz.sollania.portaro.loan.lending.command.InternalLendingCommand;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Overi, ze aktualni prihlaseni smi provest akci (pravo pujcit) nad ctenarem, kteremu se pujcuje.
 */
@RequiredArgsConstructor
public class UserPermissionCheckingLendingChecker implements LendingChecker {

    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final Action<BasicUser> action;

    @Override
    public void check(@NonNull InternalLendingCommand command) {
        securityManager.throwIfCannot(action, command.currentAuth(), command.ctx(), command.lender());
    }

}
