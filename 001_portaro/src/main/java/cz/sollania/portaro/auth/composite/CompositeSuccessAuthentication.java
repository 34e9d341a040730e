package cz.sollania.portaro.auth.composite;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.Value;

/**
 * Vsechna uspesna prihlaseni drzena v sezeni (napr. heslem a pak druhym faktorem). Aktivnim
 * uzivatelem je uzivatel posledniho prihlaseni, role se sjednocuji a duveryhodnost je ta nejlepsi.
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

    @Override
    public AuthableUser getAuthenticatedUser() {
        return auths.getLast().getAuthenticatedUser();
    }

    @Override
    public Set<String> getRole() {
        Set<String> roles = new LinkedHashSet<>();
        auths.forEach(auth -> roles.addAll(auth.getRole()));
        return roles;
    }

    @Override
    public Authenticity getAuthenticity() {
        return auths.stream()
                .map(UserAuthentication::getAuthenticity)
                .max(Comparator.naturalOrder())
                .orElseThrow();
    }

    @Override
    public boolean hasScope(String scope) {
        return auths.stream().anyMatch(auth -> auth.hasScope(scope));
    }
}
