/*
 * Carries a raw token string and the department it was submitted for as an authentication request.
 * The token also serves as the request's credentials.
 */
package cz.sollania.portaro.auth.token;

import cz.sollania.portaro.auth.process.AbstractAuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

public class TokenAuthenticationRequest extends AbstractAuthenticationRequest<String>
        implements AuthenticationRequest<String> {
    @NonNull
    @Getter
    private final String token;

    public TokenAuthenticationRequest(@NonNull Department department, @NonNull String token) {
        super(department);
        this.token = token;
    }

    /**
     * Returns the credentials.
     */
    @Override
    public String getCredentials() {
        // Credentials and getToken return the same string, so either accessor yields the submitted
        // token.
        return token;
    }


}
