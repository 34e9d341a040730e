/*
 * Runs another lending checker only when a per-department boolean switch, read from
 * enabledProvider for the context department, is true; when it is false the check passes without
 * doing anything.
 */
package cz.sollania.portaro.sip2.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.exemplar.Exemplar;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ConditionalLendingChecker implements LendingChecker
{
    @NonNull
    private final ContextualProvider<Department, @NonNull Boolean> enabledProvider;

    @NonNull
    private final LendingChecker delegate;

    @Override
    public void check(@NonNull BasicUser lender,
                      @NonNull Record document,
                      @NonNull Exemplar exemplar,
                      @NonNull Department ctx,
                      @NonNull UserAuthentication currentAuth)
    {
        // The switch is read again on each call rather than stored, and a false value skips the
        // delegate entirely, so none of its exceptions can be thrown.
        if (enabledProvider.getOn(ctx))
        {
            delegate.check(lender, document, exemplar, ctx, currentAuth);
        }
    }
}
