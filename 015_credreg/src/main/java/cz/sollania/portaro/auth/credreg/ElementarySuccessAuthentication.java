/*
 * Builds a success authentication for a user in a department, optionally with granted authorities.
 * The constructors are private, so callers go through the static authenticated methods.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.util.Collection;
import java.util.HashSet;

import lombok.NonNull;

import org.springframework.security.core.GrantedAuthority;

public class ElementarySuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {
    private ElementarySuccessAuthentication(@NonNull User user, @NonNull Department ctx) {
        super(user, ctx);
    }

    private ElementarySuccessAuthentication(@NonNull User user, @NonNull Department ctx, Collection<? extends GrantedAuthority> authorities) {
        // The authorities are copied into a new HashSet, so later changes to the caller's
        // collection do not reach this object and duplicates collapse; a null collection fails
        // here.
        super(user, ctx, new HashSet<>(authorities));
    }

    public static ElementarySuccessAuthentication authenticated(@NonNull User user, @NonNull Department ctx) {
        return new ElementarySuccessAuthentication(user, ctx);
    }

    public static ElementarySuccessAuthentication authenticated(@NonNull User user, @NonNull Department ctx, Collection<? extends GrantedAuthority> authorities) {
        return new ElementarySuccessAuthentication(user, ctx, authorities);
    }
}
