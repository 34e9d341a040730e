/*
 * Reads the username and password from two fixed request parameters and always returns them as a
 * token, even when neither parameter is present.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.process.TokenFinder;
import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AlwaysParametersUsernamePasswordPairTokenFinder implements TokenFinder<UsernamePasswordPair> {

    /**
     * Names of the request parameters holding the username and password, fixed when the finder is
     * built.
     */
    private final @NonNull String usernameParameter;
    private final @NonNull String passwordParameter;
    
    @Override
    public Optional<UsernamePasswordPair> getTokenFromRequest(HttpServletRequest request) {
        
        String username = request.getParameter(usernameParameter);
        // The pair record rejects null components, so each missing parameter must be replaced
        // before construction.
        username = StringUtil.notNullString(username);
        String password = request.getParameter(passwordParameter);
        password = StringUtil.notNullString(password);
        
        // Optional.of is never empty, so callers always get a pair to authenticate, never a "no
        // token here" result.
        return Optional.of(new UsernamePasswordPair(username, password));
    }

}
