package cz.sollania.portaro.auth.context;

import cz.sollania.portaro.auth.UserAuthentication;

/**
 * Prevadi vstup na vystup podle prihlaseni a kontextu (typicky oddeleni).
 */
@FunctionalInterface
public interface AuthenticatedContextualFunction<IN, CTX, OUT> {

    OUT getOn(IN input, UserAuthentication auth, CTX ctx);
}
