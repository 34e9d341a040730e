package cz.sollania.portaro.user;

import java.util.Set;

/**
 * Uzivatel, ktery se muze prihlasit (za nehoz muze byt vytvoreno prihlaseni).
 */
public interface AuthableUser extends BasicUser {

    /**
     * Jmena roli uzivatele (pro Spring Security).
     */
    Set<String> getRole();
}
