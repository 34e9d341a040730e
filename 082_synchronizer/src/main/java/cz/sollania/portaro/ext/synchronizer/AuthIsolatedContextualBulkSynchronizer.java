/*
 * Runs one department's synchronization on the given executor under a background-job
 * authentication built for that department, and blocks the caller until it finishes. The
 * authentication is created from the provided user and the department, then handed with the
 * executor and the task to the authentication holder. The task reads the current authentication
 * back from the holder and passes it, with the department, to the wrapped authenticated
 * synchronizer.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;
import cz.sollania.portaro.user.User;

import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Runs authenticated synchronizer asynchronously while isolating current auth and sets custom one for given <code>CTX</code>.
 *
 * @param <E> Type of synchronized items
 */
@RequiredArgsConstructor
public class AuthIsolatedContextualBulkSynchronizer<E> implements ContextualBulkSynchronizer<E, Department> {

    @NonNull
    private final AuthenticatedContextualBulkSynchronizer<E> authenticatedContextualSynchronizer;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final Provider<@NonNull User> authUserProvider;

    @NonNull
    private final ExecutorService executorService;

    @Override
    public BulkSyncResult<E> synchronizeOn(Department ctx) {
        var authentication = createAuthentication(ctx);
        // The task reads the authentication from the holder when it runs on the executor thread,
        // rather than capturing the object built above.
        var future = authenticationHolder.asyncAuthenticated(authentication, executorService, () ->
                syncAuthenticatedDepartmented(ctx, authenticationHolder.getCurrentAuth())
        );

        return future.join();
    }

    private StaticSuccessAuthentication createAuthentication(Department ctx) {
        // The user is fetched from the provider on every call, not cached.
        return StaticSuccessAuthentication.authenticatedForBackgroundJobs(authUserProvider.get(), ctx);
    }


    private BulkSyncResult<E> syncAuthenticatedDepartmented(Department ctx, UserAuthentication currentAuth) {
        return authenticatedContextualSynchronizer.synchronizeAllOn(ctx, currentAuth);
    }

}
