/*
 * Holds the data of one SAML2 login callback: the department, the resolved relying party
 * registration, the raw SAML2 response and, optionally, the request sent to the IdP before the
 * redirect. All fields are final and set only through the constructor. Authentication code that
 * reads the credentials receives the unparsed response string.
 */
package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.auth.process.AbstractAuthenticationRequest;
import cz.sollania.portaro.department.Department;

import lombok.Getter;
import lombok.NonNull;
import org.jspecify.annotations.Nullable;
import org.springframework.security.saml2.provider.service.authentication.AbstractSaml2AuthenticationRequest;

import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;

/**
 * Authentication request of SAML2, credentials of which are SAML2 response itself.
 */
public class Saml2AuthenticationRequest extends AbstractAuthenticationRequest<String> {

    @NonNull
    @Getter
    private final RelyingPartyRegistration relyingPartyRegistration;
    @NonNull
    @Getter
    private final String saml2Response;

    /**
     * The request sent to the IdP before the redirect, saved in the session; null for IdP-initiated login.
     */
    @Nullable
    @Getter
    private final AbstractSaml2AuthenticationRequest authenticationRequest;

    public Saml2AuthenticationRequest(
            @NonNull Department department,
            @NonNull RelyingPartyRegistration relyingPartyRegistration,
            @NonNull String saml2Response,
            @Nullable AbstractSaml2AuthenticationRequest authenticationRequest
    ) {
        // The department is handed to the superclass, which keeps it; this class does not hold it.
        super(department);
        this.relyingPartyRegistration = relyingPartyRegistration;
        this.saml2Response = saml2Response;
        this.authenticationRequest = authenticationRequest;
    }

    /**
     * The raw response string serves as the credential, which matches the String type argument of
     * the superclass; parsing and verification happen wherever the credentials are consumed.
     */
    @Override
    public String getCredentials() {
        return saml2Response;
    }
}
