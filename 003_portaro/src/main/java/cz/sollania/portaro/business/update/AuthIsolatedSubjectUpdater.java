package cz.sollania.portaro.business.update;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedSubjectUpdater;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Runs the delegate on the executor under a background-job authentication of the given user in the
 * context department, isolated from the caller's authentication; blocks until done and rethrows
 * failures wrapped in CompletionException.
 */
@RequiredArgsConstructor
public class AuthIsolatedSubjectUpdater<SUBJECT, CTX extends Department> implements SubjectUpdater<SUBJECT, CTX> {

    @NonNull
    private final AuthenticatedSubjectUpdater<SUBJECT, ? super CTX> delegate;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final Provider<@NonNull User> authUserProvider;

    @NonNull
    private final ExecutorService executorService;

    @Override
    public SUBJECT update(SUBJECT subject, CTX ctx) {
        UserAuthentication auth = StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), ctx);
        return authenticationHolder.<SUBJECT>asyncAuthenticated(auth, executorService, () -> delegate.update(subject, ctx, auth)).join();
    }
}
