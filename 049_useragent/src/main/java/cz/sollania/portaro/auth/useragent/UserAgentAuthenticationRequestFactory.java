/*
 * Builds a User-Agent authentication request from a token that has already passed the matcher. The
 * request is bound to the department and gets web details taken from the servlet request.
 */
package cz.sollania.portaro.auth.useragent;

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
public class UserAgentAuthenticationRequestFactory implements AuthenticationRequestFactory<String, UserAgentAuthenticationRequest> {
    /**
     * One details source is created per factory instance. Spring's web details source records the
     * remote address and session id of the request.
     */
    @NonNull
    private final AuthenticationDetailsSource<HttpServletRequest, ?> authenticationDetailsSource =
            new WebAuthenticationDetailsSource();

    @Override
    public UserAgentAuthenticationRequest createAuthenticationRequest(@NonNull final String token,
                                                                      @NonNull final HttpServletRequest request,
                                                                      @NonNull final Department department) {
        final UserAgentAuthenticationRequest authRequest = new UserAgentAuthenticationRequest(department, token);
        // Details are set after construction, so the request carries them into the authenticator
        // alongside the user agent.
        authRequest.setDetails(authenticationDetailsSource.buildDetails(request));
        return authRequest;
    }
}
