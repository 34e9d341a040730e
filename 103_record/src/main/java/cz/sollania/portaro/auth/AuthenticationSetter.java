package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.composite.CompositeSuccessAuthentication;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;

/**
 * Nastavi (nahradi) prihlaseni aktualniho sezeni.
 */
public interface AuthenticationSetter {

    void setAuthentication(CompositeSuccessAuthentication authentication);

    /**
     * Prida prihlaseni k prihlasenim sezeni (napr. druhy faktor po hesle).
     */
    void addAuthentication(AuthoritiedSuccessAuthentication authentication);
}
