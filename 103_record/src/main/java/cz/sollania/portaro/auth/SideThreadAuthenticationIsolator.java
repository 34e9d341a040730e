/*
 * Runs an action in a worker thread of the given executor under a background-job sign-in of the
 * user from the provider, blocking the caller until the action finishes. The sign-in is built anew
 * on each call and handed to AuthenticationHolder.asyncAuthenticated. The action receives it as
 * read back from the worker thread's security context.
 */
package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Provede akci pod prihlasenim daneho (systemoveho) uzivatele ve vedlejsim vlakne, takze
 * prihlaseni volajiciho zustane netknute. Volajici na dokonceni akce ceka; vyjimka akce se
 * vyhodi dal.
 */
@RequiredArgsConstructor
public class SideThreadAuthenticationIsolator {

    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final Provider<@NonNull User> userProvider;
    @NonNull private final ExecutorService executorService;

    public <T> T getAuthenticated(@NonNull Department ctx, @NonNull Function<UserAuthentication, T> action) {
        StaticSuccessAuthentication authentication = StaticSuccessAuthentication.authenticatedForBackgroundJobs(userProvider.get(), ctx);
        try {
            return authenticationHolder.asyncAuthenticated(authentication, executorService,
                    () -> action.apply(authenticationHolder.getCurrentAuth())).join();
        } catch (CompletionException e) {
            // join wraps a failure of the action in CompletionException; an unchecked cause is
            // rethrown unwrapped so callers see the action's own exception, anything else stays
            // wrapped.
            if (e.getCause() instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            throw e;
        }
    }

    /**
     * Adapts the consumer to a function returning null and waits the same way.
     */
    public void doAuthenticated(@NonNull Department ctx, @NonNull Consumer<UserAuthentication> action) {
        getAuthenticated(ctx, auth -> {
            action.accept(auth);
            return null;
        });
    }
}
