package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.StaticSuccessAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Runs the given action on the calling thread, signed in as the given (system) user in the given
 * department; the thread's previous sign-in is put back afterwards.
 */
@RequiredArgsConstructor
public class ThisThreadAuthenticatingDynamicRunner implements BiConsumer<Consumer<UserAuthentication>, Department> {

    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final Provider<User> userProvider;

    @Override
    public void accept(@NonNull Consumer<UserAuthentication> action, @NonNull Department ctx) {
        SecurityContext previous = SecurityContextHolder.getContext();
        authenticationHolder.setAuthentication(CompositeSuccessAuthentication.ofSingle(StaticSuccessAuthentication.authenticatedForBackgroundJobs(userProvider.get(), ctx)));
        try {
            action.accept(authenticationHolder.getCurrentAuth());
        } finally {
            SecurityContextHolder.setContext(previous);
        }
    }
}
