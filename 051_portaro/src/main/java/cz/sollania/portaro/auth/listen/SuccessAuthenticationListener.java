/*
 * A single-method callback, so a lambda can serve; FilteredSuccessAuthenticationListener wraps one
 * to pass only chosen types.
 */
package cz.sollania.portaro.auth.listen;

import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;

/**
 * Posluchac uspesneho prihlaseni.
 */
@FunctionalInterface
public interface SuccessAuthenticationListener {

    void onSuccess(AuthoritiedSuccessAuthentication authentication);
}
