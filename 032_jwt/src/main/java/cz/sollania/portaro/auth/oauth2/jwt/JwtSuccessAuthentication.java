/*
 * Successful JWT authentication: the user, department and authorities go to the superclass, and
 * the UserTemporalToken built from the token's scopes and expiry is kept as the credentials.
 * Spring Security's @Transient keeps such authentications out of the session.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.User;

import java.util.Collection;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.Transient;

@Transient
public class JwtSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {

    @NonNull
    @Getter
    private final UserTemporalToken token;

    public JwtSuccessAuthentication(@NonNull User user,
                                    @NonNull Department ctx,
                                    @NonNull Collection<? extends GrantedAuthority> authorities,
                                    @NonNull UserTemporalToken userTemporalToken) {
        // The raw cast adapts the wildcard collection to the superclass parameter.
        super(user, ctx, (Collection) authorities);
        this.token = userTemporalToken;
    }

    @Override
    public UserTemporalToken getCredentials() {
        return token;
    }

}
