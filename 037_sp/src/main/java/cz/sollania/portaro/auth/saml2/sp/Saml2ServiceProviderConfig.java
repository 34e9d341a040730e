/*
 * Spring configuration that makes the program a SAML2 service provider of one IdP per department.
 * The HttpSecurity configurer installs three filters: metadata publication, redirection to the
 * IdP, and handling of the IdP's response. The redirection filter and the response handler share
 * one session-backed store of outgoing authentication requests, so the response can be matched to
 * the request that started it. Registrations are built on each lookup from the current
 * department's settings. The authenticator validates the response with a custom assertion check,
 * then finds the user by the identifying attribute matched against e-mail. After the application
 * is ready, the resulting authentication type is registered with the composite resolvers and the
 * event-saving list.
 */
package cz.sollania.portaro.auth.saml2.sp;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingKey;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.RoleNamesResolver;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.jspecify.annotations.Nullable;
import org.opensaml.saml.saml2.core.Assertion;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.SubjectConfirmation;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.env.Environment;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.converter.RsaKeyConverters;
import org.springframework.security.saml2.core.Saml2Error;
import org.springframework.security.saml2.core.Saml2ErrorCodes;
import org.springframework.security.saml2.core.Saml2ResponseValidatorResult;
import org.springframework.security.saml2.core.Saml2X509Credential;
import org.springframework.security.saml2.provider.service.authentication.AbstractSaml2AuthenticationRequest;
import org.springframework.security.saml2.provider.service.authentication.OpenSaml4AuthenticationProvider;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticatedPrincipal;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticationException;
import org.springframework.security.saml2.provider.service.authentication.Saml2AuthenticationToken;
import org.springframework.security.saml2.provider.service.metadata.OpenSaml4MetadataResolver;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistration;
import org.springframework.security.saml2.provider.service.registration.RelyingPartyRegistrationRepository;
import org.springframework.security.saml2.provider.service.registration.Saml2MessageBinding;
import org.springframework.security.saml2.provider.service.web.DefaultRelyingPartyRegistrationResolver;
import org.springframework.security.saml2.provider.service.web.HttpSessionSaml2AuthenticationRequestRepository;
import org.springframework.security.saml2.provider.service.web.Saml2AuthenticationRequestRepository;
import org.springframework.security.saml2.provider.service.web.Saml2MetadataFilter;
import org.springframework.security.saml2.provider.service.web.Saml2WebSsoAuthenticationRequestFilter;
import org.springframework.security.saml2.provider.service.web.authentication.OpenSaml4AuthenticationRequestResolver;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;

/**
 * Sign-in at an outside SAML2 identity provider (settings section auth.saml2.sp). The login starts at
 * /saml2/authenticate/{registrationId}, the IdP answers to /login/saml2/sso/{registrationId}; the user is
 * found by the e-mail given in the configured attribute.
 */
@Configuration
@RequiredArgsConstructor
public class Saml2ServiceProviderConfig {

    /**
     * The only registration id the repository answers. Any other id in /saml2/authenticate/{id} or
     * /login/saml2/sso/{id} gets no registration.
     */
    public static final String REGISTRATION_ID = "portaro";
    /**
     * When this property and the certificate property are both non-blank, the program signs its
     * authentication requests and can decrypt assertions.
     */
    public static final String PRIVATE_KEY_PROPERTY = "portaro.saml2.private-key";
    public static final String CERTIFICATE_PROPERTY = "portaro.saml2.certificate";
    /**
     * Tolerance on every time check in validateAssertionConditions. For example, an assertion
     * whose NotOnOrAfter is 10:05 is still accepted at 10:09, because 10:04 is before 10:05. At
     * 10:10 it is refused, because 10:05 is not before 10:05.
     */
    public static final Duration CLOCK_SKEW = Duration.ofMinutes(5);

    @NonNull private final SettingLoader settingLoader;
    @NonNull private final Provider<Department> currentDepartmentProvider;
    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final AuthenticationSetter authenticationHolder;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final RoleNamesResolver roleNamesResolver;
    @NonNull private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    /**
     * Modified in registerAuthenticationResolvers, so the injected list must be mutable.
     */
    @NonNull private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    /**
     * Source of the optional own key pair. The key pair is read from application properties, not
     * from department settings.
     */
    @NonNull private final Environment environment;

    @Bean
    public Consumer<HttpSecurity> saml2ServiceProviderHttpSecurityConfigurer() {
        return http -> {
            // The same repository instance goes to the redirecting filter, which stores the
            // outgoing request, and to the response filter, which reads it back. It is also
            // exposed as a bean.
            Saml2AuthenticationRequestRepository<AbstractSaml2AuthenticationRequest> authenticationRequestRepository = saml2AuthenticationRequestRepository();
            Saml2WebSsoAuthenticationRequestFilter redirectingFilter = new Saml2WebSsoAuthenticationRequestFilter(
                    new OpenSaml4AuthenticationRequestResolver(new DefaultRelyingPartyRegistrationResolver(saml2RelyingPartyRegistrationRepository())));
            redirectingFilter.setAuthenticationRequestRepository(authenticationRequestRepository);
            // Runs after the anonymous authentication filter, so an anonymous authentication is
            // already in place when the redirect to the IdP is issued.
            http.addFilterAfter(redirectingFilter, AnonymousAuthenticationFilter.class);
            // the metadata at the entity id, by which the IdP registers the program as service provider
            http.addFilterBefore(new Saml2MetadataFilter(new DefaultRelyingPartyRegistrationResolver(saml2RelyingPartyRegistrationRepository()), new OpenSaml4MetadataResolver()), Saml2WebSsoAuthenticationRequestFilter.class);
            // The response handler runs right after the redirecting filter. It gets the
            // registration repository and request store to rebuild the authentication request, the
            // department resolver, the SAML authenticator, and the holder that stores a successful
            // authentication.
            http.addFilterAfter(new SamlAuthenticationFilter(
                    new Saml2AuthenticationRequestFinder(saml2RelyingPartyRegistrationRepository(), authenticationRequestRepository),
                    currentDepartmentWebResolver,
                    saml2Authenticator(),
                    authenticationHolder,
                    authenticationRequestRepository
            ), Saml2WebSsoAuthenticationRequestFilter.class);
        };
    }

    @Bean
    public Saml2AuthenticationRequestRepository<AbstractSaml2AuthenticationRequest> saml2AuthenticationRequestRepository() {
        // The outgoing authentication request lives in the HTTP session between the redirect and
        // the IdP's response.
        return new HttpSessionSaml2AuthenticationRequestRepository();
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> saml2ServiceProviderEnabledProvider() {
        // A per-department boolean setting. The registration repository reads it on each lookup.
        return settingLoader.getDepartmentedProvider(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_ENABLED);
    }

    /**
     * IdP of the current department; the SP is off (no registration) unless enabled there.
     */
    @Bean
    public RelyingPartyRegistrationRepository saml2RelyingPartyRegistrationRepository() {
        // Returning null means no registration, which turns SAML sign-in off for that id or
        // department. The registration is created anew on every lookup, from the department
        // current at that moment.
        return registrationId -> {
            if (!REGISTRATION_ID.equals(registrationId)) {
                return null;
            }
            Department department = currentDepartmentProvider.get();
            if (!saml2ServiceProviderEnabledProvider().getOn(department)) {
                return null;
            }
            // Reached only when the department has SAML enabled. From here on, each of the four
            // settings must be present.
            return createRelyingPartyRegistration(saml2ServiceProviderProperties(department));
        };
    }

    /**
     * The IdP entity id, SSO location, IdP certificate and user-identifying attribute name are all
     * mandatory. The first one missing stops the build with an exception.
     */
    private Saml2ServiceProviderProperties saml2ServiceProviderProperties(Department department) {
        return new Saml2ServiceProviderProperties(
                requiredSetting(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_ENTITY_ID, department),
                requiredSetting(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_SSO_LOCATION, department),
                requiredSetting(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_IDP_CERTIFICATE, department),
                requiredSetting(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_USER_IDENTIFYING_ATTRIBUTE_NAME, department)
        );
    }

    private String requiredSetting(SettingKey<String> key, Department department) {
        // A missing value raises a NullPointerException whose message names the department and the
        // setting key. The message is only formatted when the value is null.
        return Objects.requireNonNull(settingLoader.getDepartmentedProvider(key).getOn(department),
                () -> "SAML2 service provider is enabled on %s, but setting %s is not set".formatted(department, key));
    }

    private RelyingPartyRegistration createRelyingPartyRegistration(Saml2ServiceProviderProperties properties) {
        // The IdP certificate setting must be a PEM or DER X.509 certificate. It is used only to
        // verify the IdP's signatures.
        X509Certificate idpCertificate = parseCertificate(properties.getIdpCertificate());
        Saml2ServiceProviderLocalEncryptionProperties localEncryptionProperties = localEncryptionProperties();
        // The {baseUrl} and {registrationId} placeholders are resolved by Spring Security per
        // request, so the entity id and consumer URL follow the host the request arrived on.
        RelyingPartyRegistration.Builder builder = RelyingPartyRegistration.withRegistrationId(REGISTRATION_ID)
                .entityId("{baseUrl}/saml2/service-provider-metadata/{registrationId}")
                .assertionConsumerServiceLocation("{baseUrl}/login/saml2/sso/{registrationId}")
                .assertingPartyMetadata(party -> party
                        .entityId(properties.getIdpEntityId())
                        .singleSignOnServiceLocation(properties.getIdpSingleSignOnServiceLocation())
                        .singleSignOnServiceBinding(Saml2MessageBinding.REDIRECT)
                        .wantAuthnRequestsSigned(localEncryptionProperties != null)
                        .verificationX509Credentials(credentials -> credentials.add(Saml2X509Credential.verification(idpCertificate))));
        // One key pair serves both for signing authentication requests and for decrypting
        // encrypted assertions.
        if (localEncryptionProperties != null) {
            PrivateKey privateKey = parsePrivateKey(localEncryptionProperties.privateKeyString());
            X509Certificate certificate = parseCertificate(localEncryptionProperties.certificateString());
            builder.signingX509Credentials(credentials -> credentials.add(Saml2X509Credential.signing(privateKey, certificate)));
            builder.decryptionX509Credentials(credentials -> credentials.add(Saml2X509Credential.decryption(privateKey, certificate)));
        }
        return builder.build();
    }

    /**
     * Own key pair (PEM) from Spring properties portaro.saml2.private-key and portaro.saml2.certificate, null when not given.
     */
    private @Nullable Saml2ServiceProviderLocalEncryptionProperties localEncryptionProperties() {
        // The empty default makes an unset property and a blank one behave the same. When only one
        // of the two properties is given, the result is also null.
        String privateKey = environment.getProperty(PRIVATE_KEY_PROPERTY, "");
        String certificate = environment.getProperty(CERTIFICATE_PROPERTY, "");
        if (privateKey.isBlank() || certificate.isBlank()) {
            return null;
        }
        return new Saml2ServiceProviderLocalEncryptionProperties(privateKey, certificate);
    }

    @SneakyThrows
    public static X509Certificate parseCertificate(@NonNull String pemCertificate) {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pemCertificate.strip().getBytes(StandardCharsets.US_ASCII)));
    }

    public static PrivateKey parsePrivateKey(@NonNull String pemPkcs8PrivateKey) {
        // Expects an unencrypted PKCS#8 RSA key in PEM form, the "PRIVATE KEY" block. Other key
        // formats fail in the converter.
        return RsaKeyConverters.pkcs8().convert(new ByteArrayInputStream(pemPkcs8PrivateKey.strip().getBytes(StandardCharsets.US_ASCII)));
    }

    /**
     * A fresh provider and user resolver are built for every authentication attempt, so a change
     * to the identifying-attribute setting takes effect on the next sign-in.
     */
    private Authenticator<Saml2AuthenticationRequest, Saml2SuccessAuthentication> saml2Authenticator() {
        return authRequest -> {
            Department department = authRequest.getDepartment();
            String identifyingAttributeName = requiredSetting(Saml2ServiceProviderSettingKeys.SAML2_SERVICE_PROVIDER_USER_IDENTIFYING_ATTRIBUTE_NAME, department);
            // Looks up users through the e-mail search parameter, using the value of the
            // configured attribute from the IdP's response.
            AttributeValueSearchingSaml2AuthenticationUserResolver userResolver = new AttributeValueSearchingSaml2AuthenticationUserResolver(
                    userSearchLoader, identifyingAttributeName, UserConstants.SearchParams.EMAIL);
            OpenSaml4AuthenticationProvider provider = new OpenSaml4AuthenticationProvider();
            // Replaces the provider's assertion validation with the static check below.
            provider.setAssertionValidator(Saml2ServiceProviderConfig::validateAssertionConditions);
            // Converts the verified SAML principal into an authentication whose principal holds
            // the resolved user, with roles from the role resolver. Sign-in cannot proceed without
            // a user.
            provider.setResponseAuthenticationConverter(new UserPrincipalSaml2OpenSaml4ResponseAuthenticationConverter(
                    saml2Authentication -> userResolver.apply((Saml2AuthenticatedPrincipal) saml2Authentication.getPrincipal()),
                    roleNamesResolver));
            Saml2Authentication saml2Authentication;
            try {
                saml2Authentication = (Saml2Authentication) provider.authenticate(new Saml2AuthenticationToken(
                        authRequest.getRelyingPartyRegistration(), authRequest.getSaml2Response(), authRequest.getAuthenticationRequest()));
            } catch (Saml2AuthenticationException e) {
                // a response refused (signature, validity, an answer posted again) fails like a wrong password
                throw new BadCredentialsException(e.getMessage(), e);
            }
            // The cast relies on the converter set above, which produces this principal type.
            UserSaml2AuthenticatedPrincipal principal = (UserSaml2AuthenticatedPrincipal) saml2Authentication.getPrincipal();
            // Only the user, the department and the authorities are kept. The SAML response itself
            // is not carried any further.
            return new Saml2SuccessAuthentication(principal.getUser(), department, saml2Authentication.getAuthorities());
        };
    }

    /**
     * Checks validity window, audience and bearer confirmation (recipient, expiry, InResponseTo) of the assertion.
     * Replaces Spring's default assertion validator, which needs OpenSAML 4.1+ at run time (Central serves 4.0.1).
     */
    static Saml2ResponseValidatorResult validateAssertionConditions(OpenSaml4AuthenticationProvider.AssertionToken assertionToken) {
        // Every failed check adds an error, and all errors are returned together, so one response
        // can report several causes.
        Assertion assertion = assertionToken.getAssertion();
        RelyingPartyRegistration registration = assertionToken.getToken().getRelyingPartyRegistration();
        AbstractSaml2AuthenticationRequest authenticationRequest = assertionToken.getToken().getAuthenticationRequest();
        Instant now = Instant.now();
        List<Saml2Error> errors = new ArrayList<>();
        Conditions conditions = assertion.getConditions();
        // Without a Conditions element, the window and audience checks are skipped. Only the
        // subject confirmation is then checked.
        if (conditions != null) {
            // Refused only when NotBefore is more than the skew in the future. A NotBefore of
            // 10:05 is accepted from 10:00 onwards.
            if (conditions.getNotBefore() != null && now.plus(CLOCK_SKEW).isBefore(conditions.getNotBefore())) {
                errors.add(new Saml2Error(Saml2ErrorCodes.INVALID_ASSERTION, "Assertion %s is not yet valid".formatted(assertion.getID())));
            }
            if (conditions.getNotOnOrAfter() != null && !now.minus(CLOCK_SKEW).isBefore(conditions.getNotOnOrAfter())) {
                errors.add(new Saml2Error(Saml2ErrorCodes.INVALID_ASSERTION, "Assertion %s has expired".formatted(assertion.getID())));
            }
            // No audience restrictions counts as a match. Otherwise every restriction must list
            // this registration's resolved entity id among its audiences.
            boolean audienceMatches = conditions.getAudienceRestrictions().isEmpty() || conditions.getAudienceRestrictions().stream()
                    .allMatch(restriction -> restriction.getAudiences().stream().anyMatch(audience -> registration.getEntityId().equals(audience.getURI())));
            if (!audienceMatches) {
                errors.add(new Saml2Error(Saml2ErrorCodes.INVALID_ASSERTION, "Assertion %s is not for audience %s".formatted(assertion.getID(), registration.getEntityId())));
            }
        }
        // At least one bearer confirmation must carry data in which each present field matches:
        // the recipient equal to the consumer location, the expiry not passed beyond the skew, and
        // InResponseTo equal to the stored request's id. Absent fields pass. When InResponseTo is
        // present but no stored request exists, the confirmation fails. Non-bearer confirmations
        // are ignored.
        boolean bearerConfirmed = assertion.getSubject() != null && assertion.getSubject().getSubjectConfirmations().stream()
                .filter(confirmation -> SubjectConfirmation.METHOD_BEARER.equals(confirmation.getMethod()))
                .map(SubjectConfirmation::getSubjectConfirmationData)
                .anyMatch(data -> data != null
                        && (data.getRecipient() == null || data.getRecipient().equals(registration.getAssertionConsumerServiceLocation()))
                        && (data.getNotOnOrAfter() == null || now.minus(CLOCK_SKEW).isBefore(data.getNotOnOrAfter()))
                        && (data.getInResponseTo() == null || (authenticationRequest != null && data.getInResponseTo().equals(authenticationRequest.getId()))));
        if (!bearerConfirmed) {
            errors.add(new Saml2Error(Saml2ErrorCodes.INVALID_ASSERTION, "Assertion %s has no valid bearer subject confirmation".formatted(assertion.getID())));
        }
        // Success only when no check failed. Otherwise all collected errors are reported together.
        return errors.isEmpty() ? Saml2ResponseValidatorResult.success() : Saml2ResponseValidatorResult.failure(errors);
    }

    /**
     * Runs once, after the application is ready, when the composite resolver and the list can be
     * changed.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        // Teaches the composite resolver to read the active user and the added authorities from a
        // SAML sign-in, and to rate it as one confidential factor.
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(Saml2SuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(Saml2SuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(Saml2SuccessAuthentication.class, auth -> Authenticity.ONE_CONFIDENTAL_FACTOR);
        // Adds SAML sign-ins to the authentication types whose events are saved.
        authenticationEventSavingTypes.add(Saml2SuccessAuthentication.class);
    }

}
