/*
 * Turns a username and password token plus the servlet request into a string-pair authentication
 * request. The request is bound to the given department and carries web details from the HTTP
 * request, ready to pass to an authenticator.
 */
package cz.sollania.portaro.auth.stringpair;

import cz.sollania.portaro.auth.process.AuthenticationRequestFactory;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

@Slf4j
public class StringPairAuthenticationRequestFactory implements AuthenticationRequestFactory<UsernamePasswordPair, StringPairAuthenticationRequest> {

    /**
     * Spring's web details source records request data such as the remote address and session id
     * on the authentication request.
     */
    private final @NonNull AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource = new WebAuthenticationDetailsSource();

    @Override
    public StringPairAuthenticationRequest createAuthenticationRequest(@NonNull UsernamePasswordPair token, @NonNull HttpServletRequest request, @NonNull Department department) {
        
        // The username becomes string1 and the password string2, the order that
        // StringPairAuthenticator passes to the user provider.
        StringPairAuthenticationRequest authRequest = new StringPairAuthenticationRequest(department, token.username(), token.password());
        authRequest.setDetails(this.authenticationDetailsSource.buildDetails(request));

        return authRequest;
    }
    
}
