/*
 * Builds and signs the SAML2 assertion that the identity provider returns for an accepted
 * authentication request. buildAssertion creates the issuer, subject, conditions and
 * authentication statement through the private builders, all from one authentication time and one
 * validity end. It then asks the attribute generator for each requested attribute's values and the
 * converter for their SAML form. Signing comes last, after every part has been added.
 */
package cz.sollania.portaro.auth.saml2.idp.auth;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeConverter;
import cz.sollania.portaro.auth.saml2.idp.attribute.CurrentAuthSaml2AttributesGenerator;
import cz.sollania.portaro.auth.saml2.idp.attribute.NamedAttribute;
import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import java.time.Duration;
import java.time.Instant;
import java.util.Set;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import net.shibboleth.utilities.java.support.security.impl.RandomIdentifierGenerationStrategy;

import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.AttributeStatement;
import org.opensaml.saml.saml2.core.Audience;
import org.opensaml.saml.saml2.core.AudienceRestriction;
import org.opensaml.saml.saml2.core.AuthnContext;
import org.opensaml.saml.saml2.core.AuthnContextClassRef;
import org.opensaml.saml.saml2.core.AuthnStatement;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.Issuer;
import org.opensaml.saml.saml2.core.NameID;
import org.opensaml.saml.saml2.core.Subject;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.opensaml.saml.saml2.core.SubjectConfirmationData;
import org.opensaml.saml.saml2.core.impl.AssertionBuilder;
import org.opensaml.saml.saml2.core.impl.AttributeStatementBuilder;
import org.opensaml.saml.saml2.core.impl.AudienceBuilder;
import org.opensaml.saml.saml2.core.impl.AudienceRestrictionBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnContextBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnContextClassRefBuilder;
import org.opensaml.saml.saml2.core.impl.AuthnStatementBuilder;
import org.opensaml.saml.saml2.core.impl.ConditionsBuilder;
import org.opensaml.saml.saml2.core.impl.IssuerBuilder;
import org.opensaml.saml.saml2.core.impl.NameIDBuilder;
import org.opensaml.saml.saml2.core.impl.SubjectBuilder;
import org.opensaml.saml.saml2.core.impl.SubjectConfirmationBuilder;
import org.opensaml.saml.saml2.core.impl.SubjectConfirmationDataBuilder;
import org.opensaml.security.credential.Credential;
import org.opensaml.xmlsec.SignatureSigningParameters;
import org.opensaml.xmlsec.signature.support.SignatureConstants;
import org.opensaml.xmlsec.signature.support.SignatureSupport;

/**
 * Builds the signed assertion about the signed-in user for the requesting service: bearer subject
 * bound to the request, audience restricted to the requester, authentication statement and the
 * attributes to give out (attributes without values are left out).
 */
@RequiredArgsConstructor
public class Saml2AssertionFactory {

    /**
     * Sets both the conditions' NotOnOrAfter and the bearer confirmation's NotOnOrAfter. For an
     * authentication at 10:00:00, both become 10:05:00.
     */
    public static final Duration ASSERTION_VALIDITY = Duration.ofMinutes(5);

    private final @NonNull CurrentAuthSaml2AttributesGenerator currentAuthSaml2AttributesGenerator;
    private final @NonNull AttributeConverter attributeConverter;
    /**
     * Resolves the IdP entity id per department, so each department issues under its own issuer
     * value.
     */
    private final @NonNull ContextualProvider<Department, @NonNull String> idpEntityIdProvider;
    /**
     * Called at every signing, so the credential is fetched anew for each assertion.
     */
    private final @NonNull Supplier<@NonNull Credential> signingCredentialProvider;

    /**
     * Both the issue instant and NotBefore come from authenticationTime, not from the current
     * clock. The service provider measures the validity window from that moment, and the window
     * closes ASSERTION_VALIDITY after it.
     */
    public @NonNull Assertion buildAssertion(@NonNull Saml2AuthRequest authRequest, @NonNull Instant authenticationTime, @NonNull BasicUser targetUser, @NonNull Set<Saml2AttributeName> attributesToProvide) {
        Department department = authRequest.getDepartment();
        String idpEntityId = idpEntityIdProvider.getOn(department);
        Instant notOnOrAfter = authenticationTime.plus(ASSERTION_VALIDITY);
        // One generator supplies two separate random identifiers: the assertion ID and the
        // transient NameID. The subject's id is therefore not derived from the assertion id.
        RandomIdentifierGenerationStrategy idGenerator = new RandomIdentifierGenerationStrategy();

        Assertion assertion = new AssertionBuilder().buildObject();
        assertion.setID(idGenerator.generateIdentifier());
        assertion.setIssueInstant(authenticationTime);
        assertion.setVersion(SAMLVersion.VERSION_20);
        Issuer issuer = new IssuerBuilder().buildObject();
        issuer.setValue(idpEntityId);
        assertion.setIssuer(issuer);
        assertion.setSubject(buildSubject(authRequest, notOnOrAfter, idGenerator.generateIdentifier()));
        assertion.setConditions(buildConditions(authRequest, authenticationTime, notOnOrAfter));
        // The session index reuses the assertion ID, so the authentication statement and the
        // assertion share one identifier.
        assertion.getAuthnStatements().add(buildAuthnStatement(authenticationTime, assertion.getID()));

        AttributeStatement attributeStatement = new AttributeStatementBuilder().buildObject();
        // Attributes are sorted into enum declaration order so the output order is the same
        // whatever set implementation the caller passed. Each attribute is generated for the
        // requesting service (the request's issuer) and the department. The converter may return
        // several SAML attributes or none, which is why addAll is used.
        attributesToProvide.stream().sorted(Saml2AttributeName.COMPARATOR).forEach(attributeName -> {
            NamedAttribute namedAttribute = currentAuthSaml2AttributesGenerator.getNamedAttribute(attributeName, authRequest.getIssuer(), targetUser, department);
            attributeStatement.getAttributes().addAll(attributeConverter.convertAttribute(namedAttribute, authRequest.getIssuer(), department));
        });
        // When no attribute produced any SAML attribute, for example when every value list is
        // empty, no attribute statement is added at all rather than an empty one.
        if (!attributeStatement.getAttributes().isEmpty()) {
            assertion.getAttributeStatements().add(attributeStatement);
        }

        // Signing must stay the last step, because any change to the assertion after this point
        // breaks its signature.
        sign(assertion);
        return assertion;
    }

    /**
     * The subject carries only a random transient NameID, not a user identifier. The bearer
     * confirmation ties the assertion to this request through InResponseTo, to the request's
     * assertion consumer URL through Recipient, and to the same expiry as the conditions.
     */
    private Subject buildSubject(Saml2AuthRequest authRequest, Instant notOnOrAfter, String transientId) {
        NameID nameId = new NameIDBuilder().buildObject();
        nameId.setFormat(NameID.TRANSIENT);
        nameId.setValue(transientId);

        SubjectConfirmationData confirmationData = new SubjectConfirmationDataBuilder().buildObject();
        confirmationData.setInResponseTo(authRequest.getId());
        confirmationData.setRecipient(authRequest.getAssertionConsumerServiceURL());
        confirmationData.setNotOnOrAfter(notOnOrAfter);

        SubjectConfirmation confirmation = new SubjectConfirmationBuilder().buildObject();
        confirmation.setMethod(SubjectConfirmation.METHOD_BEARER);
        confirmation.setSubjectConfirmationData(confirmationData);

        Subject subject = new SubjectBuilder().buildObject();
        subject.setNameID(nameId);
        subject.getSubjectConfirmations().add(confirmation);
        return subject;
    }

    /**
     * NotBefore is the authentication time. The only audience is the request's issuer, so an
     * assertion delivered to any other service provider does not pass an audience check.
     */
    private Conditions buildConditions(Saml2AuthRequest authRequest, Instant notBefore, Instant notOnOrAfter) {
        Audience audience = new AudienceBuilder().buildObject();
        audience.setURI(authRequest.getIssuer());
        AudienceRestriction audienceRestriction = new AudienceRestrictionBuilder().buildObject();
        audienceRestriction.getAudiences().add(audience);

        Conditions conditions = new ConditionsBuilder().buildObject();
        conditions.setNotBefore(notBefore);
        conditions.setNotOnOrAfter(notOnOrAfter);
        conditions.getAudienceRestrictions().add(audienceRestriction);
        return conditions;
    }

    private AuthnStatement buildAuthnStatement(Instant authenticationTime, String sessionIndex) {
        AuthnContextClassRef classRef = new AuthnContextClassRefBuilder().buildObject();
        // Declares the authentication context class as password-protected transport.
        classRef.setURI(AuthnContext.PPT_AUTHN_CTX);
        AuthnContext authnContext = new AuthnContextBuilder().buildObject();
        authnContext.setAuthnContextClassRef(classRef);

        AuthnStatement authnStatement = new AuthnStatementBuilder().buildObject();
        authnStatement.setAuthnInstant(authenticationTime);
        authnStatement.setSessionIndex(sessionIndex);
        authnStatement.setAuthnContext(authnContext);
        return authnStatement;
    }

    @SneakyThrows
    private void sign(Assertion assertion) {
        SignatureSigningParameters parameters = new SignatureSigningParameters();
        parameters.setSigningCredential(signingCredentialProvider.get());
        // The signature uses RSA with SHA-256, SHA-256 reference digests, and exclusive
        // canonicalization without comments. The credential from the provider must therefore hold
        // an RSA private key.
        parameters.setSignatureAlgorithm(SignatureConstants.ALGO_ID_SIGNATURE_RSA_SHA256);
        parameters.setSignatureReferenceDigestMethod(SignatureConstants.ALGO_ID_DIGEST_SHA256);
        parameters.setSignatureCanonicalizationAlgorithm(SignatureConstants.ALGO_ID_C14N_EXCL_OMIT_COMMENTS);
        SignatureSupport.signObject(assertion, parameters);
    }

}
