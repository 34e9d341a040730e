package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;

/**
 * Nastavi (nahradi) prihlaseni aktualniho sezeni.
 */
public interface AuthenticationSetter {

    void setAuthentication(CompositeSuccessAuthentication authentication);
}
