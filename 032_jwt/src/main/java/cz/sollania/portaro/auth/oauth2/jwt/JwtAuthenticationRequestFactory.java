/*
 * Builds a JwtAuthenticationRequest from the extracted token value, the current department and the
 * servlet request, attaching Spring Security web details taken from that request.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import cz.sollania.portaro.auth.process.AuthenticationRequestFactory;
import cz.sollania.portaro.department.Department;

import jakarta.servlet.http.HttpServletRequest;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.AuthenticationDetailsSource;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

@Slf4j
@NoArgsConstructor
public class JwtAuthenticationRequestFactory implements AuthenticationRequestFactory<String, JwtAuthenticationRequest> {

    /**
     * A single WebAuthenticationDetailsSource is reused for every request; it records the client's
     * remote address and session id.
     */
    @NonNull
    private final AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource
            = new WebAuthenticationDetailsSource();

    @Override
    public JwtAuthenticationRequest createAuthenticationRequest(
            @NonNull String tokenValue,
            @NonNull HttpServletRequest request,
            @NonNull Department department
    ) {

        JwtAuthenticationRequest jwtAuthenticationRequest = new JwtAuthenticationRequest(department, tokenValue);
        // Details are set after construction because the request's constructor takes only the
        // department and token.
        jwtAuthenticationRequest.setDetails(authenticationDetailsSource.buildDetails(request));

        return jwtAuthenticationRequest;

    }

}
