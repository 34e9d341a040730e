package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.department.Department;

import java.time.Instant;

import lombok.NonNull;
import lombok.Value;

/**
 * Validated authentication request of a service provider, in the context of a department.
 * The authentication instant is the time the request was accepted here.
 */
@Value
public class Saml2AuthRequest {

    @NonNull String id;
    @NonNull Department department;
    @NonNull String assertionConsumerServiceURL;
    @NonNull Instant issueInstant;
    @NonNull String issuer;
    @NonNull String destination;
    @NonNull Instant authenticationInstant;

    public Saml2AuthRequest(@NonNull String id, @NonNull Department department, @NonNull String assertionConsumerServiceURL,
                            @NonNull Instant issueInstant, @NonNull String issuer, @NonNull String destination) {
        this.id = id;
        this.department = department;
        this.assertionConsumerServiceURL = assertionConsumerServiceURL;
        this.issueInstant = issueInstant;
        this.issuer = issuer;
        this.destination = destination;
        this.authenticationInstant = Instant.now();
    }

}
