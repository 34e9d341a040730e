/*
 * Carries the department alongside the standard OpenID token, so the authentication process can
 * read the department through the AuthenticationRequest contract while Spring Security still sees
 * an ordinary OpenIDAuthenticationToken.
 */
package cz.sollania.portaro.auth.openid;

import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

import org.springframework.security.openid.OpenIDAttribute;
import org.springframework.security.openid.OpenIDAuthenticationStatus;
import org.springframework.security.openid.OpenIDAuthenticationToken;

public class DepartmentedOpenIdAuthenticationRequest extends OpenIDAuthenticationToken implements AuthenticationRequest<Object> {

    @NonNull
    private final Department department;

    public DepartmentedOpenIdAuthenticationRequest(OpenIDAuthenticationStatus status, String identityUrl, String message, List<OpenIDAttribute> attributes, @NonNull Department department) {
        super(status, identityUrl, message, attributes);
        this.department = department;
    }

    /**
     * Fulfils the AuthenticationRequest contract by returning the department given at
     * construction.
     */
    @Override
    public @NonNull
    Department getDepartment() {
        return department;
    }

}
