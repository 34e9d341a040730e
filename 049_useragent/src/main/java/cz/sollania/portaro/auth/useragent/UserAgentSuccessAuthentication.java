/*
 * Marks a successful User-Agent login with its user, department and user agent. Being transient,
 * it is not saved in the session by Spring Security, so each request must send a matching header
 * again.
 */
package cz.sollania.portaro.auth.useragent;

import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.user.User;

import lombok.Getter;
import lombok.NonNull;

import org.springframework.security.core.Transient;

@Transient
public class UserAgentSuccessAuthentication extends GenericAuthoritiedSuccessAuthentication {
    @Getter
    @NonNull
    private final String userAgent;

    public UserAgentSuccessAuthentication(final User user, final UserAgentAuthenticationRequest request) {
        super(user, request.getDepartment());
        this.userAgent = request.getUserAgent();
    }

    @Override
    public Object getCredentials() {
        return userAgent;
    }
}
