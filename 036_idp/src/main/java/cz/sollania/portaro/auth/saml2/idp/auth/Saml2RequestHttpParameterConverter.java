/*
 * Turns a redirect-binding SAMLRequest into a Saml2AuthRequest. AuthnRequestUnmarshaller decodes
 * the base64 parameter into an AuthnRequest. The binding and version are then checked, and the
 * assertion consumer URL is resolved. Finally the request's fields are copied together with the
 * current department. The shorter constructors chain down to the Lombok all-args one: the
 * single-argument form creates its own IndexedConsumerServiceUrlRegister, and both wrap the mapper
 * in a new unmarshaller.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.department.Department;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.common.xml.SAMLConstants;

import static java.lang.String.format;

/**
 * Handles the HTTP Redirect Binding, which means it decodes the incoming parameter and unmarshalls the XML
 * authentication request via {@link AuthnRequestUnmarshaller}.
 */
@Slf4j
@AllArgsConstructor
public class Saml2RequestHttpParameterConverter {

    private final @NonNull AuthnRequestUnmarshaller authnRequestUnmarshaller;
    private final @NonNull IndexedConsumerServiceUrlRegister indexedConsumerServiceUrlRegister;


    /**
     * Uses a freshly created register instead of a shared one.
     */
    public Saml2RequestHttpParameterConverter(@NonNull ObjectMapper xmlMapper) {
        this(xmlMapper, new IndexedConsumerServiceUrlRegister());
    }

    public Saml2RequestHttpParameterConverter(@NonNull ObjectMapper xmlMapper,
                                              IndexedConsumerServiceUrlRegister indexedConsumerServiceUrlRegister) {
        this(new AuthnRequestUnmarshaller(xmlMapper), indexedConsumerServiceUrlRegister);
    }

    /**
     * Entry point used by the controller after all its checks have passed.
     */
    public Saml2AuthRequest convertFromBase64Request(@NonNull String base64SamlRequest, @NonNull Department currentDepartment) {
        AuthnRequest authnRequest = authnRequestUnmarshaller.unmarshallHttpParameterRequest(base64SamlRequest);

        return convertFromAuthnRequest(authnRequest, currentDepartment);
    }

    /**
     * Usable directly when an AuthnRequest is already unmarshalled. Validation runs before URL
     * resolution, so an unsupported request fails before any index lookup.
     */
    public Saml2AuthRequest convertFromAuthnRequest(@NonNull AuthnRequest authnRequest, @NonNull Department currentDepartment) {
        validateAuthnRequest(authnRequest);
        String assertionConsumerServiceURL = getAssertionConsumerServiceURL(authnRequest);

        return new Saml2AuthRequest(
                authnRequest.getId(),
                currentDepartment,
                assertionConsumerServiceURL,
                authnRequest.getIssueInstant(),
                authnRequest.getIssuer(),
                authnRequest.getDestination());
    }

    private void validateAuthnRequest(AuthnRequest authnRequest) {
        // A request without ProtocolBinding is accepted. Only a present value other than the POST
        // binding URI is rejected, for example the artifact binding URI.
        if (authnRequest.getProtocolBinding() != null && !authnRequest.getProtocolBinding().equals(SAMLConstants.SAML2_POST_BINDING_URI)) {
            throw new UnsupportedOperationException(format("Only %s SAML2 binding is supported, but is %s",
                SAMLConstants.SAML2_POST_BINDING_URI, authnRequest.getProtocolBinding()));
        }
        // The version is compared as text with the string form of VERSION_20, so any other version
        // string is rejected.
        if (!authnRequest.getVersion().equals(SAMLVersion.VERSION_20.toString())) {
            throw new UnsupportedOperationException(format("Only %s SAML2 version is supported, but is %s",
                SAMLVersion.VERSION_20, authnRequest.getVersion()));
        }
        // TODO: Should check others: e.g. destination matches our endpoint ID
    }

    /**
     * Resolves the URL to which the Authentication Response is to be returned, either directly from
     * {@code AssertionConsumerServiceURL} or from the indexed endpoint identified by {@code AssertionConsumerServiceIndex}.
     */
    private String getAssertionConsumerServiceURL(AuthnRequest authnRequest) {
        // When both the URL and the index are present, the explicit URL wins and the index is
        // ignored.
        String serviceUrl = authnRequest.getAssertionConsumerServiceURL();
        if (serviceUrl != null) {
            return serviceUrl;
        }
        Integer serviceIndex = authnRequest.getAssertionConsumerServiceIndex();
        if (serviceIndex != null) {
            // The lookup is keyed by issuer and index, and its result is returned as is.
            String serviceUrlFromIndex = indexedConsumerServiceUrlRegister.get(authnRequest.getIssuer(), serviceIndex);
            // TODO: Check SAML metadata. If value recorded there provide error if doesn't match
            return serviceUrlFromIndex;
        }
        // Reached only when the request carries neither the URL nor the index.
        throw new IllegalArgumentException("Either AssertionConsumerServiceURL or AssertionConsumerServiceIndex must be present in AuthNRequest, but both are null");
    }

}
