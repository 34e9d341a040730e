package cz.sollania.portaro.auth.context;

import cz.sollania.portaro.auth.UserAuthentication;

import java.util.function.Function;

/**
 * Poskytuje hodnotu podle prihlaseni a kontextu (typicky oddeleni).
 */
@FunctionalInterface
public interface AuthenticatedContextualProvider<CTX, V> {

    V getOn(UserAuthentication auth, CTX ctx);

    /**
     * Provider whose value is this provider's value transformed by the given function.
     */
    default <R> AuthenticatedContextualProvider<CTX, R> andThen(Function<? super V, ? extends R> after) {
        return (auth, ctx) -> after.apply(getOn(auth, ctx));
    }
}
