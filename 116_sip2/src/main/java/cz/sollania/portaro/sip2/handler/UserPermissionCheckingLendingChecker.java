/*
 * Allows a SIP2 loan only when the security manager permits the SIP2 lend action for the current
 * authentication, the context department and the lender. Otherwise the check throws.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.sip2.Sip2SecurityActions;
import cz.sollania.portaro.user.BasicUser;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor=@__(@ConstructorProperties({"securityManager"})))
public class UserPermissionCheckingLendingChecker implements LendingChecker {

    /** Správce bezpečnosti. */
    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    @Override
    public void check(@NonNull final BasicUser lender, @NonNull final Record document, @NonNull final Exemplar exemplar,
                      @NonNull final Department ctx, @NonNull final UserAuthentication currentAuth) {

        // The check passes by returning normally, so callers must treat any exception from it as a
        // refusal.
        securityManager.throwIfCannot(Sip2SecurityActions.SIP2_LOAN_LEND, currentAuth, ctx, lender);
    }
}
