/*
 * Authentication request that carries the raw bearer token string together with the department it
 * was made in; the token itself serves as the credentials.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import cz.sollania.portaro.auth.process.AbstractAuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

@Getter
public class JwtAuthenticationRequest extends AbstractAuthenticationRequest<String> implements AuthenticationRequest<String> {

    @NonNull
    private final String token;

    public JwtAuthenticationRequest(@NonNull Department department, @NonNull String token) {
        super(department);
        this.token = token;
    }

    @Override
    public String getCredentials() {
        return token;
    }

    @Override
    public String toString() {
        return "JwtAuthenticationRequest{token='%s'}".formatted(token);
    }

}
