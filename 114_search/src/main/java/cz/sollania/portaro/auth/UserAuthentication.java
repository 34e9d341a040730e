package cz.sollania.portaro.auth;

import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.Set;

/**
 * Who is signed in, and how, for the current request.
 * Prihlaseny (autentizovany) uzivatel muze jednat za jineho uzivatele (aktivniho), napr. za
 * ctenare, ktereho zastupuje.
 */
public interface UserAuthentication extends BasicUserAuthentication {

    /**
     * Uzivatel, za nehoz se jedna (prihlaseny, nebo jim zastupovany).
     */
    @Override
    User getActiveUser();

    /**
     * Uzivatel, ktery se prihlasil.
     */
    AuthableUser getAuthenticatedUser();

    /**
     * Jmena roli prihlaseni (ROLE_READER, ROLE_LIBRARIAN, ...).
     */
    Set<String> getRole();

    Authenticity getAuthenticity();

    /**
     * Zda je aktivni uzivatel evidovany (neni anonymni).
     */
    default boolean isEvided() {
        return getActiveUser().isEvided();
    }

    /**
     * Zda prihlaseni nese dany rozsah opravneni (scope), napr. "password-recreation".
     */
    default boolean hasScope(String scope) {
        return false;
    }
}
