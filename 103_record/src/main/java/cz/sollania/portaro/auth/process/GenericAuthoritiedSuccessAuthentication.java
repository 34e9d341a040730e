/*
 * Successful sign-in of one user in a department, carried as a Spring authentication that is
 * already marked authenticated. Its base authorities come from the constructor and default to the
 * user's roles. Authenticity and additional authorities are set afterwards through the setters,
 * and getRole merges both authority sets into role names.
 */
package cz.sollania.portaro.auth.process;

import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Getter;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.AuthorityUtils;

/**
 * Uspesne prihlaseni daneho uzivatele v danem oddeleni, s opravnenimi (bez zadani jsou to role
 * uzivatele). Duveryhodnost a dalsi opravneni urci zpusob prihlaseni (registrovany resolver), kdyz se prihlaseni
 * pridava do drzaku; do te doby je duveryhodnost NONE.
 */
public class GenericAuthoritiedSuccessAuthentication extends AbstractAuthenticationToken implements AuthoritiedSuccessAuthentication {

    @Getter @NonNull private final User activeUser;
    @Getter @NonNull private final Department ctx;
    /**
     * Stays null until setAuthenticity is called; getAuthenticity reports NONE meanwhile.
     */
    private @Nullable Authenticity authenticity;
    /**
     * Replaced as a whole by setAdditionalAuthorities; starts empty so getRole works before any
     * resolving.
     */
    private @NonNull Collection<? extends GrantedAuthority> additionalAuthorities = List.of();

    public GenericAuthoritiedSuccessAuthentication(@NonNull User user, @NonNull Department ctx) {
        // Each role name of the user becomes one granted authority, e.g. roles A and B give
        // authorities A and B.
        this(user, ctx, AuthorityUtils.createAuthorityList(user.getRole().toArray(String[]::new)));
    }

    public GenericAuthoritiedSuccessAuthentication(@NonNull User user, @NonNull Department ctx, @NonNull Collection<? extends GrantedAuthority> authorities) {
        super(authorities);
        this.activeUser = user;
        this.ctx = ctx;
        setAuthenticated(true);
    }

    @Override
    public AuthableUser getAuthenticatedUser() {
        // The active user is also returned as the authenticated one; this sign-in keeps no
        // separate identity.
        return activeUser;
    }

    @Override
    public Set<String> getRole() {
        Set<String> roles = new LinkedHashSet<>();
        // Base authorities come first and additional ones after; the set drops a name present in
        // both, so it appears once.
        getAuthorities().forEach(authority -> roles.add(authority.getAuthority()));
        additionalAuthorities.forEach(authority -> roles.add(authority.getAuthority()));
        return roles;
    }

    @Override
    public Authenticity getAuthenticity() {
        return authenticity == null ? Authenticity.NONE : authenticity;
    }

    public void setAuthenticity(@NonNull Authenticity authenticity) {
        this.authenticity = authenticity;
    }

    public void setAdditionalAuthorities(@NonNull Collection<? extends GrantedAuthority> additionalAuthorities) {
        this.additionalAuthorities = additionalAuthorities;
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
