package cz.sollania.portaro.business.update;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedSubjectUpdater;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.Action;
import cz.sollania.portaro.security.SecurityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Guards an update with a check that the given authentication may do the action on the subject in
 * the context department; an unauthorised call throws before the subject is touched.
 */
@RequiredArgsConstructor
public class SecuredSubjectUpdater<SUBJECT> implements AuthenticatedSubjectUpdater<SUBJECT, Department> {

    @NonNull
    private final AuthenticatedSubjectUpdater<SUBJECT, Department> delegate;

    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final Action<? super SUBJECT> action;

    @Override
    public SUBJECT update(SUBJECT subject, Department ctx, UserAuthentication currentAuth) {
        securityManager.throwIfCannot(action, currentAuth, ctx, subject);
        return delegate.update(subject, ctx, currentAuth);
    }
}
