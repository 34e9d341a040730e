/*
 * Declares the hook that may veto a SIP2 lending of an exemplar to a user.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public interface LendingChecker {

    /**
     * Implementations signal a refused loan by throwing; returning normally allows the loan.
     */
    void check(final @NonNull BasicUser lender,
               final @NonNull Record document,
               final @NonNull Exemplar exemplar,
               final @NonNull Department ctx,
               final @NonNull UserAuthentication currentAuth);
}
