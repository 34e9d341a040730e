/*
 * Combines several lending checkers into one that runs them in list order.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CompositeLendingChecker implements LendingChecker {

    @NonNull
    private final List<LendingChecker> checkers;

    @Override
    public void check(@NonNull BasicUser lender, @NonNull Record document, @NonNull Exemplar exemplar,
                      @NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws Sip2HandleException {
        // The first checker that throws ends the loop, so later ones don't run, and an empty list
        // lets every lending pass.
        for (LendingChecker checker : checkers) {
            checker.check(lender, document, exemplar, ctx, currentAuth);
        }
    }
}
