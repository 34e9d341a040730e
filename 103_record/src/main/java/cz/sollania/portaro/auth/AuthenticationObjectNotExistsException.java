package cz.sollania.portaro.auth;

/**
 * Pozadavek (vlakno) nenese zadny objekt prihlaseni.
 */
public class AuthenticationObjectNotExistsException extends RuntimeException {

    public AuthenticationObjectNotExistsException(String message) {
        super(message);
    }
}
