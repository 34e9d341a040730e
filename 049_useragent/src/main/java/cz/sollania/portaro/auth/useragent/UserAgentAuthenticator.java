/*
 * Turns a User-Agent request into a success authentication by asking the registrations, in list
 * order, which one matches, then taking that registration's user for the request's department.
 */
package cz.sollania.portaro.auth.useragent;

import cz.sollania.portaro.auth.Authenticator;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.security.core.AuthenticationException;

@AllArgsConstructor
public class UserAgentAuthenticator implements Authenticator<UserAgentAuthenticationRequest, UserAgentSuccessAuthentication> {
    @NonNull
    private final List<EvidedUserUserAgentRegistration> evidedUserBotUserAgentRegistrations;

    /**
     * Because the stream is lazy, getUser runs only for the first matching registration; with
     * registrations A and B both matching, only A's provider is consulted and A's user is
     * returned.
     */
    @Override
    public UserAgentSuccessAuthentication authenticate(final UserAgentAuthenticationRequest authRequst) throws AuthenticationException {
        // the first registration matching the user agent decides the user; no match yields null
        return evidedUserBotUserAgentRegistrations.stream()
                .filter(registration -> registration.matches(authRequst.getUserAgent()))
                .map(userAgentRegistration -> userAgentRegistration.getUser(authRequst.getDepartment()))
                .findFirst()
                .map(user -> new UserAgentSuccessAuthentication(user, authRequst))
                .orElse(null);
    }
}
