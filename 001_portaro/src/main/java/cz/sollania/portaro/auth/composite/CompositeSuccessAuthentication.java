package cz.sollania.portaro.auth.composite;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.Value;

/**
 * Vsechna uspesna prihlaseni drzena v sezeni (napr. heslem a pak druhym faktorem). Aktivnim
 * uzivatelem je uzivatel posledniho prihlaseni, role jeho prihlaseni se sjednocuji a duveryhodnost je ta nejlepsi;
 * prihlaseni aktivniho uzivatele dvema ruznymi zpusoby jsou dva faktory (TWO_ANY_FACTORS).
 */
@Value
public class CompositeSuccessAuthentication implements UserAuthentication {

    @NonNull List<UserAuthentication> auths;

    public static CompositeSuccessAuthentication ofSingle(@NonNull UserAuthentication auth) {
        return new CompositeSuccessAuthentication(List.of(auth));
    }

    public CompositeSuccessAuthentication(@NonNull List<UserAuthentication> auths) {
        if (auths.isEmpty()) {
            throw new IllegalArgumentException("Composite authentication needs at least one authentication");
        }
        this.auths = List.copyOf(auths);
    }

    @Override
    public User getActiveUser() {
        return auths.getLast().getActiveUser();
    }

    /**
     * The user of the first sign-in of the active user (e.g. the representer of a switched sign-in, also when a second factor of the
     * active user came after it).
     */
    @Override
    public AuthableUser getAuthenticatedUser() {
        return activeUserAuths().findFirst().orElseThrow().getAuthenticatedUser();
    }

    @Override
    public Set<String> getRole() {
        Set<String> roles = new LinkedHashSet<>();
        activeUserAuths().forEach(auth -> roles.addAll(auth.getRole()));
        return roles;
    }

    @Override
    public Authenticity getAuthenticity() {
        Authenticity best = activeUserAuths()
                .map(UserAuthentication::getAuthenticity)
                .max(Comparator.naturalOrder())
                .orElseThrow();
        long factors = activeUserAuths()
                .filter(auth -> auth.getAuthenticity().isAtLeast(Authenticity.ONE_PUBLIC_FACTOR))
                .map(Object::getClass)
                .distinct()
                .count();
        return factors >= 2 && best.isWorseThan(Authenticity.TWO_ANY_FACTORS) ? Authenticity.TWO_ANY_FACTORS : best;
    }

    /**
     * The sign-ins of the active user (the user of the last sign-in).
     */
    public Stream<UserAuthentication> activeUserAuths() {
        return auths.stream().filter(auth -> auth.getActiveUser().equals(getActiveUser()));
    }

    @Override
    public boolean hasScope(String scope) {
        return auths.stream().anyMatch(auth -> auth.hasScope(scope));
    }
}
