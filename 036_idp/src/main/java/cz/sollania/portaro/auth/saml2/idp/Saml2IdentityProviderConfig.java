/*
 * Wires the SAML2 identity provider per department. Department settings from SettingLoader become
 * contextual providers, which feed the authentication request controller, the metadata generator
 * and the composite attribute generator. The controller is given the enabled check, request
 * decoding, signature validation, the attributes-request allowance and response creation. The
 * assertion factory draws user attributes from the composite generator and signs with the PEM
 * credential. Bean methods call one another, and Spring's configuration proxy returns the single
 * bean each time. The two private helpers are not beans and build a new provider on every call.
 * The permission for giving out attributes is registered once the application is ready.
 */
package cz.sollania.portaro.auth.saml2.idp;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeConverter;
import cz.sollania.portaro.auth.saml2.idp.attribute.AttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attribute.CompositeCurrentAuthSaml2AttributesGenerator;
import cz.sollania.portaro.auth.saml2.idp.attribute.CurrentAuthSaml2AttributesGenerator;
import cz.sollania.portaro.auth.saml2.idp.attribute.Saml2AttributeName;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.CnAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.DisplayNameAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.EduPersonAffiliationAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.EduPersonPrincipalNameAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.EduPersonTargetedIdAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.EmailAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.GivenNameAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.OrganizationAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.ProvidedAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.ScopeAppendingAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.SnAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.attributeprovider.UnstructuredNameAttributeValueProvider;
import cz.sollania.portaro.auth.saml2.idp.auth.ProvideUserAttributesFormAttributesResolver;
import cz.sollania.portaro.auth.saml2.idp.auth.ProvideUserAttributesRequest;
import cz.sollania.portaro.auth.saml2.idp.auth.ProvideUserAttributesRequestAllowedResolver;
import cz.sollania.portaro.auth.saml2.idp.auth.ProvideUserAttributesRequestFormModifier;
import cz.sollania.portaro.auth.saml2.idp.auth.ProvideUserAttributesRequiredAttributesResolver;
import cz.sollania.portaro.auth.saml2.idp.auth.Saml2AssertionFactory;
import cz.sollania.portaro.auth.saml2.idp.auth.Saml2AuthRequestController;
import cz.sollania.portaro.auth.saml2.idp.auth.Saml2RequestHttpParameterConverter;
import cz.sollania.portaro.auth.saml2.idp.auth.Saml2RequestSignatureValidator;
import cz.sollania.portaro.auth.saml2.idp.auth.Saml2ResponseCreator;
import cz.sollania.portaro.auth.saml2.idp.auth.Saml2ResponseHttpParameterConverter;
import cz.sollania.portaro.auth.saml2.idp.metadata.Saml2IdentityProviderMetadataController;
import cz.sollania.portaro.auth.saml2.idp.metadata.Saml2IdentityProviderMetadataGenerator;
import cz.sollania.portaro.auth.saml2.idp.registration.ServiceRegistration;
import cz.sollania.portaro.auth.saml2.sp.Saml2ServiceProviderConfig;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.image.ImageResizer;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.localization.ContextualLocaleLocalizer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.localization.Translator;
import cz.sollania.portaro.commons.object.StaticCodebook;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.custom.CustomFile;
import cz.sollania.portaro.form.property.AcceptableValuesResolver;
import cz.sollania.portaro.form.validation.AdhocValidator;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.Institution;
import cz.sollania.portaro.user.Person;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;
import cz.sollania.portaro.user.role.reader.ReaderCategory;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apache.velocity.app.VelocityEngine;
import org.jspecify.annotations.Nullable;
import org.opensaml.saml.saml2.core.Response;
import org.opensaml.security.credential.Credential;
import org.opensaml.security.x509.BasicX509Credential;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.env.Environment;

/**
 * The program as a SAML2 identity provider (settings section auth.saml2.idp): metadata at /auth/saml2-idp,
 * authentication requests (HTTP Redirect binding) at /auth/saml2-idp/redirect-binding-sso, answered by a signed
 * assertion via the HTTP POST binding. Signing key and certificate (PEM) come from the Spring properties
 * portaro.saml2.private-key and portaro.saml2.certificate.
 */
@Configuration
@RequiredArgsConstructor
public class Saml2IdentityProviderConfig {

    /**
     * Also the suffix of the default entity id, so without an entity id setting the entity id
     * equals this metadata URL on the department's server.
     */
    public static final String METADATA_PATH = "/auth/saml2-idp";
    /**
     * Every user gets this as the one static eduPersonEntitlement value, whatever the department.
     */
    public static final String LIBRARY_ENTITLEMENT = "urn:mace:dir:entitlement:common-lib-terms";

    @NonNull private final SettingLoader settingLoader;
    /**
     * Besides going to the controller and the metadata generator, it forms the default entity id,
     * which fails with a message naming the department when the URL is unset.
     */
    @NonNull private final ContextualProvider<Department, String> serverUrlProvider;
    @NonNull private final ObjectMapper xmlMapper;
    @NonNull private final VelocityEngine velocityEngine;
    @NonNull private final AdhocValidator adhocValidator;
    /**
     * Written fully qualified because java.lang.SecurityManager is imported implicitly and would
     * otherwise be the one the simple name means.
     */
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final PermissionFactory permissionFactory;
    @NonNull private final UserLoader userLoader;
    @NonNull private final UserServicePropertyHelper userServicePropertyHelper;
    @NonNull private final ContextualLocaleLocalizer<Department> localizer;
    @NonNull private final Translator<Department> translator;
    @NonNull private final ContextualProvider<Department, @Nullable ReaderCategory> teacherReaderCategoryProvider;
    @NonNull private final ByIdOptLoadable<CustomFile, String> hierarchyTraversingCustomFileLoader;
    @NonNull private final FileDataStreamer fileDataStreamer;
    @NonNull private final ImageResizer imageResizer;
    @NonNull private final Environment environment;

    @Bean
    public Saml2AuthRequestController saml2AuthRequestController() {
        // The signature validator is built inline rather than as a bean; it reads per department
        // whether authentication requests must be signed. The other collaborators are the beans
        // below, so the controller shares their instances with every other bean that uses them.
        return new Saml2AuthRequestController(
                saml2IdentityProviderEnabledAsserter(),
                saml2RequestHttpParameterConverter(),
                new Saml2RequestSignatureValidator(settingLoader.getDepartmentedProvider(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_AUTH_REQUEST_SIGNATURE_REQUIRED)),
                provideUserAttributesRequestAllowedResolver(),
                saml2ResponseCreator(),
                saml2ResponseHttpParameterConverter(),
                velocityEngine,
                serverUrlProvider,
                adhocValidator,
                securityManager
        );
    }

    @Bean
    public Saml2IdentityProviderMetadataController saml2IdentityProviderMetadataController() {
        // The certificate function ignores the department and reads the certificate property each
        // time it is called. So one certificate is published for all departments, and a missing
        // property shows up when it is asked for, not when this bean is created.
        return new Saml2IdentityProviderMetadataController(new Saml2IdentityProviderMetadataGenerator(
                velocityEngine,
                saml2IdentityProviderEntityIdProvider(),
                serverUrlProvider,
                saml2IdentityProviderScopeDomainProvider(),
                department -> requiredProperty(Saml2ServiceProviderConfig.CERTIFICATE_PROPERTY),
                hierarchyTraversingCustomFileLoader,
                fileDataStreamer,
                imageResizer,
                new ContextualContactPersonProvider<>(saml2IdentityProviderContactPersonIdProvider(), userLoader),
                saml2IdentityProviderOrganizationProvider(),
                translator
        ));
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> saml2IdentityProviderEnabledProvider() {
        // This setting is also the source of the enabled asserter below, so both always agree for
        // a department.
        return settingLoader.getDepartmentedProvider(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ENABLED);
    }

    @Bean
    public Consumer<Department> saml2IdentityProviderEnabledAsserter() {
        // The identity mapping uses the Boolean setting itself as the enabled test.
        return saml2IdentityProviderEnabledProvider().toEnabledAsserter(value -> value, "SAML2 identity provider", null);
    }

    /**
     * Entity id from the setting, else the metadata URL of the department's server.
     */
    @Bean
    public ContextualProvider<Department, @NonNull String> saml2IdentityProviderEntityIdProvider() {
        // The setting provider is built once, outside the lambda, and the setting is read on every
        // call. Example: with the setting unset and a server URL S, the result is S followed by
        // /auth/saml2-idp. With neither set, requireNonNull throws with a message naming the
        // department.
        ContextualProvider<Department, String> entityIdSettingProvider = settingLoader.getDepartmentedProvider(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ENTITY_ID);
        return department -> {
            String entityId = entityIdSettingProvider.getOn(department);
            if (entityId != null) {
                return entityId;
            }
            return Objects.requireNonNull(serverUrlProvider.getOn(department), () -> "Server url of %s is not set".formatted(department)) + METADATA_PATH;
        };
    }

    @Bean
    public ContextualProvider<Department, @NonNull String> saml2IdentityProviderScopeDomainProvider() {
        // There is no fallback. A department without the scope domain setting fails at the first
        // call with a message naming the setting and the department, and principal name, scoped
        // affiliation and schacHomeOrganization all depend on it.
        ContextualProvider<Department, String> scopeDomainSettingProvider = settingLoader.getDepartmentedProvider(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_SCOPE_DOMAIN);
        return department -> Objects.requireNonNull(scopeDomainSettingProvider.getOn(department),
                () -> "Setting %s is not set on %s".formatted(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_SCOPE_DOMAIN, department));
    }

    /**
     * A private helper, not a bean, so each call builds a new provider. A department without the
     * setting fails when asked, with a message naming the setting and the department; the id is
     * then paired with the user loader in ContextualContactPersonProvider.
     */
    private ContextualProvider<Department, @NonNull Integer> saml2IdentityProviderContactPersonIdProvider() {
        ContextualProvider<Department, Integer> contactPersonIdSettingProvider = settingLoader.getDepartmentedProvider(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_CONTACT_PERSON_ID);
        return department -> Objects.requireNonNull(contactPersonIdSettingProvider.getOn(department),
                () -> "Setting %s is not set on %s".formatted(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_CONTACT_PERSON_ID, department));
    }

    @Bean
    public ContextualProvider<Department, @NonNull Institution> saml2IdentityProviderOrganizationProvider() {
        // The same bean feeds the metadata organization and the O attribute, so both describe the
        // same institution.
        return new OrganizationDepartmentedProvider(userLoader);
    }

    @Bean
    public ContextualProvider<Department, @NonNull Boolean> attributesConfirmationEnabledProvider() {
        // In this configuration it reaches only the pre-validation modifier.
        return settingLoader.getDepartmentedProvider(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ATTRIBUTES_CONFIRMATION_ENABLED);
    }

    /**
     * Services not in {@link #serviceRegistrationLoader()} are served too, with the fallback required attributes.
     */
    @Bean
    public ContextualProvider<Department, @NonNull Boolean> allowUnknownServicesProvider() {
        // Constant true for every department; the department argument is never looked at.
        return ContextIgnoringContextualProvider.of(true);
    }

    /**
     * Registered services (entity id, name, required and optional attributes).
     */
    @Bean
    public ByIdLoadable<ServiceRegistration, String> serviceRegistrationLoader() {
        // The list is empty, so no service has a registration. With allowUnknownServicesProvider
        // constant true, every requesting service falls under the unknown-service case.
        return StaticCodebook.ofIdentified(List.<ServiceRegistration>of());
    }

    @Bean
    public Saml2RequestHttpParameterConverter saml2RequestHttpParameterConverter() {
        // Several bean methods here call this one, and the configuration proxy hands back this
        // single instance, so all resolvers decode requests with the same converter and XML
        // mapper.
        return new Saml2RequestHttpParameterConverter(xmlMapper);
    }

    @Bean
    public ProvideUserAttributesRequestAllowedResolver provideUserAttributesRequestAllowedResolver() {
        return new ProvideUserAttributesRequestAllowedResolver(saml2RequestHttpParameterConverter(), serviceRegistrationLoader(), allowUnknownServicesProvider());
    }

    @Bean
    public AcceptableValuesResolver<ProvideUserAttributesRequest, Saml2AttributeName> provideUserAttributesRequiredAttributesResolver() {
        // Shared by the form attributes resolver and the pre-validation modifier, so both use the
        // same resolver instance.
        return new ProvideUserAttributesRequiredAttributesResolver(saml2RequestHttpParameterConverter(), serviceRegistrationLoader());
    }

    /**
     * Offers the attributes the requesting service asks for (those of its registration, else the fallback ones).
     */
    @Bean
    public ProvideUserAttributesFormAttributesResolver provideUserAttributesFormAttributesResolver() {
        return new ProvideUserAttributesFormAttributesResolver(
                provideUserAttributesRequiredAttributesResolver(),
                currentAuthSaml2AttributesGenerator(),
                saml2RequestHttpParameterConverter()
        );
    }

    @Bean
    public ProvideUserAttributesRequestFormModifier provideUserAttributesRequestFormModifier() {
        return new ProvideUserAttributesRequestFormModifier(saml2RequestHttpParameterConverter(), serviceRegistrationLoader());
    }

    @Bean
    public ProvideUserAttributesRequest.ProvideUserAttributesRequestPreValidationModifier provideUserAttributesRequestPreValidationModifier() {
        return new ProvideUserAttributesRequest.ProvideUserAttributesRequestPreValidationModifier(provideUserAttributesRequiredAttributesResolver(), attributesConfirmationEnabledProvider());
    }

    @Bean
    public CurrentAuthSaml2AttributesGenerator currentAuthSaml2AttributesGenerator() {
        // Taken once and shared by three of the attribute providers, so every attribute that needs
        // the scope domain fails on a department without that setting.
        ContextualProvider<Department, @NonNull String> scopeDomainProvider = saml2IdentityProviderScopeDomainProvider();
        // The optional teacher category becomes a list of zero or one category. One instance feeds
        // both the plain and the scoped affiliation, so the scoped values are built from the same
        // plain values.
        EduPersonAffiliationAttributeValueProvider affiliationProvider = new EduPersonAffiliationAttributeValueProvider(
                teacherReaderCategoryProvider.optionally().andThen(category -> category.stream().toList()));
        // Thirteen attribute names, each with one provider. Map.ofEntries throws on a duplicate
        // key when the bean is created, and the resulting map is immutable with an unspecified
        // iteration order.
        Map<Saml2AttributeName, AttributeValueProvider<String>> attributeProviders = Map.ofEntries(
                Map.entry(Saml2AttributeName.EDU_PERSON_TARGETED_ID, new EduPersonTargetedIdAttributeValueProvider(userServicePropertyHelper)),
                Map.entry(Saml2AttributeName.EDU_PERSON_PRINCIPAL_NAME, new EduPersonPrincipalNameAttributeValueProvider(scopeDomainProvider, userServicePropertyHelper)),
                Map.entry(Saml2AttributeName.EDU_PERSON_AFFILIATION, affiliationProvider),
                Map.entry(Saml2AttributeName.EDU_PERSON_SCOPED_AFFILIATION, new ScopeAppendingAttributeValueProvider(affiliationProvider, scopeDomainProvider)),
                Map.entry(Saml2AttributeName.EDU_PERSON_ENTITLEMENT, ProvidedAttributeValueProvider.ofStaticSingle(LIBRARY_ENTITLEMENT)),
                Map.entry(Saml2AttributeName.UNSTRUCTURED_NAME, new UnstructuredNameAttributeValueProvider(userServicePropertyHelper)),
                Map.entry(Saml2AttributeName.CN, new CnAttributeValueProvider()),
                Map.entry(Saml2AttributeName.DISPLAY_NAME, new DisplayNameAttributeValueProvider(localizer)),
                Map.entry(Saml2AttributeName.GIVEN_NAME, new GivenNameAttributeValueProvider()),
                Map.entry(Saml2AttributeName.SN, new SnAttributeValueProvider()),
                Map.entry(Saml2AttributeName.MAIL, new EmailAttributeValueProvider()),
                Map.entry(Saml2AttributeName.O, new OrganizationAttributeValueProvider(saml2IdentityProviderOrganizationProvider())),
                Map.entry(Saml2AttributeName.SCHAC_HOME_ORGANIZATION, ProvidedAttributeValueProvider.ofSingle(scopeDomainProvider))
        );
        return new CompositeCurrentAuthSaml2AttributesGenerator(attributeProviders, userLoader);
    }

    @Bean
    public Saml2ResponseCreator saml2ResponseCreator() {
        // The entity id provider goes to the attribute converter, the assertion factory and the
        // response creator, so all three see the same id for a department. The signing credential
        // comes from the private supplier below.
        return new Saml2ResponseCreator(
                new Saml2AssertionFactory(
                        currentAuthSaml2AttributesGenerator(),
                        new AttributeConverter(saml2IdentityProviderEntityIdProvider()),
                        saml2IdentityProviderEntityIdProvider(),
                        saml2IdentityProviderSigningCredentialProvider()
                ),
                saml2IdentityProviderEntityIdProvider()
        );
    }

    @Bean
    public Converter<Response, String> saml2ResponseHttpParameterConverter() {
        return new Saml2ResponseHttpParameterConverter();
    }

    /**
     * Private and not a bean. The supplier parses certificate and key on every get, so nothing is
     * cached here, and a missing or malformed PEM fails when the supplier is invoked rather than
     * at startup.
     */
    private Supplier<@NonNull Credential> saml2IdentityProviderSigningCredentialProvider() {
        return () -> new BasicX509Credential(
                Saml2ServiceProviderConfig.parseCertificate(requiredProperty(Saml2ServiceProviderConfig.CERTIFICATE_PROPERTY)),
                Saml2ServiceProviderConfig.parsePrivateKey(requiredProperty(Saml2ServiceProviderConfig.PRIVATE_KEY_PROPERTY)));
    }

    private String requiredProperty(String name) {
        // A missing property defaults to empty and is rejected like a whitespace-only value, with
        // a message naming the property.
        String value = environment.getProperty(name, "");
        if (value.isBlank()) {
            throw new IllegalStateException("SAML2 identity provider needs property %s (PEM)".formatted(name));
        }
        return value;
    }

    /**
     * Signed-in (evided) user gives out his own attributes; unless allowed by setting, only with valid reader registrations.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // The setting provider is built once; the setting itself is read on every permission
        // check, for the department being checked.
        ContextualProvider<Department, @NonNull Boolean> allowInvalidRegistrationUsersProvider = settingLoader.getDepartmentedProvider(Saml2IdentityProviderSettingKeys.SAML2_IDENTITY_PROVIDER_ALLOW_INVALID_REGISTRATION_USERS);
        // All three resolvers must allow: currentEvided, currentIsSubjectUser and the registration
        // test. The registration test passes when the setting allows invalid registrations, when
        // the subject is not a User, or when every ReaderRole on the department has a valid
        // registration. allMatch is true on an empty stream, so a user with no reader roles
        // passes.
        permissionRegistry.add(Saml2IdentityProviderSecurityActions.SAML2_PROVIDE_USER_ATTRIBUTES, PermissionResolver.and(
                permissionFactory.currentEvided(),
                permissionFactory.currentIsSubjectUser(),
                (auth, ctx, subject) -> PermissionResult.ifCan(
                        allowInvalidRegistrationUsersProvider.getOn(ctx)
                                || !(subject instanceof User user)
                                || user.roleStreamOn(ReaderRole.class, ctx).allMatch(ReaderRole::hasValidRegistration),
                        auth,
                        () -> Texts.ofNative("Registration of user %s is not valid".formatted(subject)))
        ));
    }

}
