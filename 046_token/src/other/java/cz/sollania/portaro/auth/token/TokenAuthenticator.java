/*
 * Authenticates a token request by loading the stored token for the submitted string. It then
 * loads the user that the token names and returns a success authentication bound to the request's
 * department. Expiry is signalled only through the TokenExpiredException that the repository's
 * load declares.
 */
package cz.sollania.portaro.auth.token;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.TokenExpiredException;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.UserLoader;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class TokenAuthenticator implements Authenticator<TokenAuthenticationRequest, TokenSuccessAuthentication> {

    @NonNull
    private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull
    private final UserLoader userLoader;

    @Override
    public TokenSuccessAuthentication authenticate(TokenAuthenticationRequest authRequst) throws TokenExpiredException {
        var token = loadAndVerifyToken(authRequst);
        // The user comes from the stored token rather than from the request, so the token alone
        // decides who is logged in.
        var user = userLoader.getUser(token.user());
        return new TokenSuccessAuthentication(user, authRequst.getDepartment(), token);
    }

    private UserTemporalToken loadAndVerifyToken(TokenAuthenticationRequest authRequst) throws TokenExpiredException {
        // Loading is the whole check here. Any rejection of unknown or expired tokens happens
        // inside the repository.
        return temporalTokenRepository.load(authRequst.getToken());
    }
}
