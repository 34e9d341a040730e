package cz.sollania.portaro.auth;

/**
 * Zrusi prihlaseni aktualniho sezeni (vlakna).
 */
public interface AuthenticationCleaner {

    void clearAuthentication();
}
