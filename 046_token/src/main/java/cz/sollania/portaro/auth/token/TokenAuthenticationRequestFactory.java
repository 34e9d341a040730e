/*
 * Builds a token authentication request from a token string and a department, then attaches
 * details taken from the incoming HTTP request. It uses Spring Security's web details source to
 * build those details.
 */
package cz.sollania.portaro.auth.token;

import cz.sollania.portaro.auth.process.AuthenticationRequestFactory;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

@Slf4j
public class TokenAuthenticationRequestFactory implements AuthenticationRequestFactory<String, TokenAuthenticationRequest> {

    @NonNull
    private final AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource = new WebAuthenticationDetailsSource();

    @Override
    public TokenAuthenticationRequest createAuthenticationRequest(@NonNull String token, @NonNull HttpServletRequest request, @NonNull Department department) {
        TokenAuthenticationRequest authRequest = new TokenAuthenticationRequest(department, token);
        // Details are set after construction because the request constructor accepts only a
        // department and a token.
        authRequest.setDetails(authenticationDetailsSource.buildDetails(request));
        return authRequest;
    }

}
