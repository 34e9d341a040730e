package cz.sollania.portaro.auth;

import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;

import org.springframework.security.core.AuthenticationException;

/**
 * Overi pozadavek na prihlaseni jednim zpusobem prihlaseni a vrati uspesne prihlaseni.
 */
public interface Authenticator<AUTH_REQUEST extends AuthenticationRequest<?>, SUCCESS_AUTH extends AuthoritiedSuccessAuthentication> {

    /**
     * @throws AuthenticationException when the request does not sign anybody in
     */
    SUCCESS_AUTH authenticate(AUTH_REQUEST authRequest) throws AuthenticationException;
}
