/*
 * Represents a successful token login. It pairs the loaded user and department with the stored
 * token record, exposes that record as the credentials, and answers scope checks from the token's
 * scopes. @Transient tells Spring Security not to save this authentication between requests, for
 * example in the HTTP session.
 */
package cz.sollania.portaro.auth.token;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.User;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.core.Transient;

@Transient
public class TokenSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {

    @NonNull
    @Getter
    private final UserTemporalToken token;

    public TokenSuccessAuthentication(@NonNull User user, @NonNull Department ctx, @NonNull UserTemporalToken userTemporalToken) {
        super(user, ctx);
        token = userTemporalToken;
    }

    @Override
    public Object getCredentials() {
        return token;
    }

    @Override
    public boolean hasScope(String scope) {
        // A scope is granted only when the token's scopes contain it, so a token with no scopes
        // grants nothing.
        return token.scopes().contains(scope);
    }
}
