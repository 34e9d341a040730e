/*
 * Carries the department and the User-Agent value of one request into authentication; the
 * User-Agent value also serves as the credentials, being the only input held besides the
 * department.
 */
package cz.sollania.portaro.auth.useragent;

import cz.sollania.portaro.auth.process.AbstractAuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

public class UserAgentAuthenticationRequest extends AbstractAuthenticationRequest<String> implements AuthenticationRequest<String> {
    @Getter
    @NonNull
    private final String userAgent;

    public UserAgentAuthenticationRequest(@NonNull final Department department, @NonNull final String userAgent) {
        super(department);
        this.userAgent = userAgent;
    }

    @Override
    public String getCredentials() {
        return userAgent;
    }
}
