/*
 * Issues a token by saving a UserTemporalToken (user, scopes and the fixed duration) into the
 * department's temporal token repository. The token string the repository returns is wrapped in a
 * Bearer token response.
 */
package cz.sollania.portaro.auth.oauth2.authorizationserver.accesstoken;

import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.BasicUser;

import java.time.Duration;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TokenCreator {
    @NonNull
    private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull
    private final Duration tokenDuration;

    public OAuth2TokenResponse createToken(@NonNull BasicUser user,
                                           @NonNull Set<String> scopes,
                                           @NonNull Department ctx) {
        // The repository produces the token string. With the configured one-day duration,
        // expires_in below is 86400; an empty scope set leaves the response's scope null, and the
        // two other null arguments stay unset.
        String token = temporalTokenRepository.save(UserTemporalToken.of(user, scopes, tokenDuration), ctx);
        return new OAuth2TokenResponse(
                token,
                "Bearer",
                tokenDuration.getSeconds(),
                null,
                null,
                scopes.isEmpty() ? null : Scope.parse(scopes));
    }
}
