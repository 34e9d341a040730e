/*
 * Immutable sign-in of a user with a fixed role set, authenticity and department, made without any
 * credential check. It is a plain UserAuthentication, not a Spring authentication, so
 * AuthenticationHolder wraps it before putting it into a security context. The authenticated user
 * is the same as the active one.
 */
package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.Value;

import org.springframework.security.core.GrantedAuthority;

/**
 * Prihlaseni daneho uzivatele bez overovani (napr. systemoveho uzivatele pro ulohy na pozadi).
 */
@Value
public class StaticSuccessAuthentication implements UserAuthentication {

    @NonNull User activeUser;

    @NonNull Set<String> role;

    @NonNull Authenticity authenticity;

    /**
     * Oddeleni, v nemz prihlaseni vzniklo.
     */
    @NonNull Department ctx;

    public static StaticSuccessAuthentication authenticated(@NonNull User user, @NonNull Collection<? extends GrantedAuthority> authorities, @NonNull Authenticity authenticity, @NonNull Department ctx) {
        // Only the authority names are kept, in an unmodifiable set; duplicate names collapse into
        // one.
        Set<String> roles = authorities.stream().map(GrantedAuthority::getAuthority).collect(Collectors.toUnmodifiableSet());
        return new StaticSuccessAuthentication(user, roles, authenticity, ctx);
    }

    public static StaticSuccessAuthentication authenticatedForBackgroundJobs(@NonNull User user, @NonNull Department ctx) {
        // Takes the user's own roles with authenticity ABSOLUTE; Set.copyOf gives an unmodifiable
        // copy and fails on a null role.
        return new StaticSuccessAuthentication(user, Set.copyOf(user.getRole()), Authenticity.ABSOLUTE, ctx);
    }

    /**
     * Prihlaseni vynucene systemem (napr. za uzivatele samoobsluzneho zarizeni).
     */
    public static StaticSuccessAuthentication authenticatedAsForced(@NonNull User user, @NonNull Department ctx) {
        // Built exactly as authenticatedForBackgroundJobs; only the factory name tells the two
        // uses apart.
        return new StaticSuccessAuthentication(user, Set.copyOf(user.getRole()), Authenticity.ABSOLUTE, ctx);
    }

    @Override
    public AuthableUser getAuthenticatedUser() {
        return activeUser;
    }

    @Override
    public String toString() {
        return "StaticSuccessAuthentication of " + activeUser;
    }
}
