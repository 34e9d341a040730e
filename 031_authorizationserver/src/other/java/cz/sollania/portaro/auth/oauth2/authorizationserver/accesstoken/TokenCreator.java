/*
 * Issues bearer access tokens. It saves a UserTemporalToken for the user, scopes and configured
 * lifetime under the department. The returned response carries the stored token string, expires_in
 * in whole seconds, and no refresh or id token. For example, one day gives 86400.
 */
package cz.sollania.portaro.auth.oauth2.authorizationserver.accesstoken;

import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.BasicUser;

import java.time.Duration;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TokenCreator {

    @NonNull
    private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull
    private final Duration tokenDuration;

    public OAuth2TokenResponse createToken(@NonNull BasicUser user, @NonNull Scope scopes, @NonNull Department ctx){
        String token = this.temporalTokenRepository.save(UserTemporalToken.of(user, scopes, this.tokenDuration), ctx);

        return new OAuth2TokenResponse(token,
                "Bearer",
                tokenDuration.getSeconds(),
                null,//refresh_token
                null,//id_token
                scopes
        );
    }
}
