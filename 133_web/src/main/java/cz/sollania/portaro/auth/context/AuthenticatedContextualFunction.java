package cz.sollania.portaro.auth.context;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualBiFunction;

/**
 * Prevadi vstup na vystup podle prihlaseni a kontextu (typicky oddeleni).
 */
@FunctionalInterface
public interface AuthenticatedContextualFunction<IN, CTX, OUT> extends ContextualBiFunction<IN, UserAuthentication, CTX, OUT> {

    @Override
    OUT getOn(IN input, UserAuthentication auth, CTX ctx);
}
