/*
 * Represents a finished OpenID login. The local user is the principal, and the authorities are
 * that user's roles plus ROLE_EXTERNALLY_AUTHENTICATED. The identity URL and attributes come from
 * the request, whose department is kept as ctx.
 */
package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.Objects;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.openid.OpenIDAuthenticationToken;

public class OpenIdSuccessAuthentication extends OpenIDAuthenticationToken implements AuthoritiedSuccessAuthentication {

    @NonNull private final User user;
    @Getter @NonNull private final Department ctx;

    public OpenIdSuccessAuthentication(@NonNull User user, @NonNull DepartmentedOpenIdAuthenticationRequest request) {
        // Authorities are the user's roles with one more appended. For example, roles [A] become
        // the authorities A and ROLE_EXTERNALLY_AUTHENTICATED, each wrapped as a
        // SimpleGrantedAuthority.
        super(
                user,
                ListUtil.convert(ListUtil.createNewListAppending(user.getRole(), "ROLE_EXTERNALLY_AUTHENTICATED"), SimpleGrantedAuthority::new),
                request.getIdentityUrl(),
                request.getAttributes()
                );
        this.user = Objects.requireNonNull(user, "user is marked non-null but is null");
        this.ctx = Objects.requireNonNull(request, "request is marked non-null but is null").getDepartment();
    }

    @Override
    public User getActiveUser() {
        return this.user;
    }

    @Override
    public AuthableUser getAuthenticatedUser() {
        // The active user and the authenticated user are the same object for an OpenID login.
        return this.user;
    }

    @Override
    public Set<String> getRole() {
        // Derived from the authorities, so the result also contains ROLE_EXTERNALLY_AUTHENTICATED.
        return AuthorityUtils.authorityListToSet(getAuthorities());
    }

    /**
     * Identity verified by the external OpenID provider (MojeID).
     */
    @Override
    public Authenticity getAuthenticity() {
        return Authenticity.ONE_CONFIDENTAL_FACTOR_OR_BETTER;
    }
}
