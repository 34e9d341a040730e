package cz.sollania.portaro.auth;

import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Podminky na prihlaseni pro skladani pravidel (obchazeni kontrol, povolovani licenci).
 */
public class UserAuthenticationFunctions {

    /**
     * Prihlaseni, ktere ma roli administratora i knihovnika.
     */
    public static Predicate<@NonNull BasicUserAuthentication> hasAdminAndLibrarianRole() {
        return auth -> auth instanceof UserAuthentication userAuth
                && userAuth.getRole().contains("ROLE_ADMIN")
                && userAuth.getRole().contains("ROLE_LIBRARIAN");
    }
}
