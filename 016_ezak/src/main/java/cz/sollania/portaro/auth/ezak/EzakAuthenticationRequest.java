/*
 * Carries one E-ZAK login attempt: the parsed response, its raw XML and the department it happens
 * in. EzakAuthenticator reads the response and uses the XML only for error messages.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.auth.process.AbstractAuthenticationRequest;
import cz.sollania.portaro.auth.process.AuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;

public class EzakAuthenticationRequest
        extends AbstractAuthenticationRequest<Void>
        implements AuthenticationRequest<Void> {
    @NonNull @Getter private final Response response;

    @NonNull @Getter private final String responseXml;

    /**
     * The department goes to the superclass; authenticate reads it back through getDepartment.
     */
    public EzakAuthenticationRequest(Response response, String responseXml, Department currentDepartment) {
        super(currentDepartment);
        this.response = response;
        this.responseXml = responseXml;
    }
}
