package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;

/**
 * Poskytne vsechna prihlaseni aktualniho sezeni.
 */
public interface AuthenticationProvider {

    CompositeSuccessAuthentication getAuthentication();
}
