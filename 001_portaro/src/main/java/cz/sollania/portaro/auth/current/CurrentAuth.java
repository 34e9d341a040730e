package cz.sollania.portaro.auth.current;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.NoConcreteUser;
import cz.sollania.portaro.user.User;

import java.util.Set;

import lombok.NonNull;
import lombok.Value;

/**
 * Prihlaseni vytvorene primo v kodu (bez prihlasovaciho procesu), napr. anonymni prihlaseni pro
 * zpracovani mimo webovy pozadavek nebo prihlaseni uzivatele overeneho jinde.
 */
@Value
public class CurrentAuth implements UserAuthentication {

    @NonNull User activeUser;
    @NonNull Set<String> role;
    @NonNull Authenticity authenticity;

    /**
     * Prihlaseni daneho uzivatele s jeho rolemi; system mu plne veri.
     */
    public static CurrentAuth createWithAbsoluteAuthenticity(@NonNull User user) {
        return new CurrentAuth(user, Set.copyOf(user.getRole()), Authenticity.ABSOLUTE);
    }

    public static CurrentAuth createAsAnonymous() {
        return createAsAnonymous(NoConcreteUser.anonymousUser());
    }

    /**
     * Neoverene prihlaseni daneho (anonymniho) uzivatele.
     */
    public static CurrentAuth createAsAnonymous(@NonNull User anonymousUser) {
        return new CurrentAuth(anonymousUser, Set.copyOf(anonymousUser.getRole()), Authenticity.NONE);
    }

    @Override
    public AuthableUser getAuthenticatedUser() {
        return activeUser;
    }

    @Override
    public String toString() {
        return "CurrentAuth of " + activeUser + " (" + authenticity + ")";
    }
}
