package cz.sollania.portaro.auth;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Runs the given action on the calling thread, signed in as the given (system) user in the given
 * department, as {@link ThisThreadAuthenticatingContextualRunner} does for an action known up front.
 */
@RequiredArgsConstructor
public class ThisThreadAuthenticatingDynamicRunner implements BiConsumer<Consumer<UserAuthentication>, Department> {

    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final Provider<User> userProvider;

    @Override
    public void accept(@NonNull Consumer<UserAuthentication> action, @NonNull Department ctx) {
        new ThisThreadAuthenticatingContextualRunner<>(authenticationHolder, userProvider, action).accept(ctx);
    }
}
