/*
 * Authentication of the anonymous user in a department, created without any check of credentials.
 * Spring authorities are made from the user's roles when the object is built, and getRole returns
 * the same roles read live from the user. The authentication is marked as done and reports
 * Authenticity NONE. The anonymous user is returned as the authenticated user, the active user and
 * the principal.
 */
package cz.sollania.portaro.auth.anonym;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Prihlaseni anonymniho (neevidovaneho) uzivatele, bez overeni.
 */
public class AnonymSuccessAuthentication extends AbstractAuthenticationToken implements AuthoritiedSuccessAuthentication {

    @NonNull @Getter private final User activeUser;
    @NonNull @Getter private final Department ctx;

    public AnonymSuccessAuthentication(@NonNull User anonymousUser, @NonNull Department ctx) {
        // Each role string becomes one granted authority, so role checks made through Spring see
        // the same set that getRole returns.
        super(AuthorityUtils.createAuthorityList(anonymousUser.getRole().toArray(String[]::new)));
        this.activeUser = anonymousUser;
        this.ctx = ctx;
        // Marked as authenticated so that Spring treats the request as signed in, even though
        // nothing was verified.
        setAuthenticated(true);
    }

    @Override
    public AuthableUser getAuthenticatedUser() {
        return activeUser;
    }

    @Override
    public Set<String> getRole() {
        return activeUser.getRole();
    }

    @Override
    public Authenticity getAuthenticity() {
        // NONE because no credentials were verified, which lets checks that need a stronger
        // sign-in refuse this one.
        return Authenticity.NONE;
    }

    @Override
    public Object getCredentials() {
        return "";
    }

    @Override
    public Object getPrincipal() {
        return activeUser;
    }
}
