/*
 * Builds the OpenSAML Response returned to the service provider. Each response gets a random ID,
 * an issue instant taken from the request's authentication instant, version 2.0, and the
 * department's entity ID as issuer. It also gets the assertion consumer URL as destination, a
 * success status, and one assertion from Saml2AssertionFactory. The static block initializes
 * OpenSAML when the class loads, so the builders work on first use.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.time.Instant;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import net.shibboleth.utilities.java.support.security.impl.RandomIdentifierGenerationStrategy;

import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.saml.saml2.core.Status;
import org.opensaml.saml.saml2.core.StatusCode;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml.saml2.core.impl.ResponseBuilder;
import org.opensaml.saml.saml2.core.impl.StatusBuilder;
import org.opensaml.saml.saml2.core.impl.StatusCodeBuilder;
import org.springframework.security.saml2.core.OpenSamlInitializationService;

@AllArgsConstructor
public class Saml2ResponseCreator {

    private final @NonNull Saml2AssertionFactory saml2AssertionFactory;
    private final @NonNull ContextualProvider<Department, @NonNull String> idpEntityIdProvider;

    // Initialize OpenSAML
    static {
        // OpenSAML builders need the library's configuration in place. Running this at class load
        // guarantees that before any createResponse call.
        OpenSamlInitializationService.initialize();
    }


    public @NonNull Response createResponse(@NonNull Saml2AuthRequest authRequest, @NonNull BasicUser targetUser, @NonNull Set<Saml2AttributeName> attributesToProvide) {
        // The same instant is used for the response and passed to the assertion, so both carry one
        // timestamp.
        Instant authenticationTime = authRequest.getAuthenticationInstant();
        Response response = new ResponseBuilder().buildObject();
        // A new generator is created on each call, and each response gets its own random ID.
        response.setID(new RandomIdentifierGenerationStrategy().generateIdentifier());
        response.setIssueInstant(authenticationTime);
        response.setVersion(SAMLVersion.VERSION_20);
        response.setIssuer(buildIssuer(authRequest));
        // Matches the URL the controller uses as the form action.
        response.setDestination(authRequest.getAssertionConsumerServiceURL());
        response.setStatus(buildStatus());
        // Exactly one assertion is added per response.
        response.getAssertions().add(saml2AssertionFactory.buildAssertion(authRequest, authenticationTime, targetUser, attributesToProvide));

        return response;
    }

    private Issuer buildIssuer(Saml2AuthRequest authRequest) {
        Issuer issuer = new IssuerBuilder().buildObject();
        issuer.setValue(idpEntityIdProvider.getOn(authRequest.getDepartment()));
        return issuer;
    }

    private Status buildStatus() {
        StatusCode statusCode = new StatusCodeBuilder().buildObject();
        // Every built response carries the SAML success status. This class has no failure path.
        statusCode.setValue("urn:oasis:names:tc:SAML:2.0:status:Success");

        Status status = new StatusBuilder().buildObject();
        status.setStatusCode(statusCode);
        return status;
    }
}
