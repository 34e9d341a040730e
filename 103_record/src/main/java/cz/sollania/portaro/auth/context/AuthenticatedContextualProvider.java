package cz.sollania.portaro.auth.context;

import cz.sollania.portaro.auth.UserAuthentication;

/**
 * Poskytuje hodnotu podle prihlaseni a kontextu (typicky oddeleni).
 */
@FunctionalInterface
public interface AuthenticatedContextualProvider<CTX, V> {

    V getOn(UserAuthentication auth, CTX ctx);
}
