/*
 * Authenticates a request that carries a temporal token. The token is loaded from the repository,
 * scoped to the request's department. The user it references is then resolved to a full user. The
 * result bundles the user, the department and the token, and any TokenExpiredException from the
 * load passes through uncaught.
 */
package cz.sollania.portaro.auth.token;

import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.TokenExpiredException;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class TokenAuthenticator implements Authenticator<TokenAuthenticationRequest, TokenSuccessAuthentication> {

    @NonNull private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull private final UserLoader userLoader;    
    
    @Override
    public TokenSuccessAuthentication authenticate(TokenAuthenticationRequest authRequst) throws TokenExpiredException {
        // The token must be loaded first, because the user lookup uses its user reference.
        final UserTemporalToken token = loadAndVerifyToken(authRequst);
        final User user = userLoader.getUser(token.user());
        return new TokenSuccessAuthentication(user, authRequst.getDepartment(), token);
    }

    private UserTemporalToken loadAndVerifyToken(TokenAuthenticationRequest authRequst) throws TokenExpiredException {
        // Verification is left entirely to the repository's load, and nothing further is checked
        // here.
        return temporalTokenRepository.load(authRequst.getToken(), authRequst.getDepartment());
    }
    
}
