package cz.sollania.portaro.auth;

import cz.sollania.portaro.user.BasicUser;

/**
 * Prihlaseni, u ktereho je znam aktivni uzivatel (ten, za nehoz se jedna).
 */
public interface BasicUserAuthentication {

    BasicUser getActiveUser();
}
