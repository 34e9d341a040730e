/*
 * Wires the credentials-registration feature into Spring. It builds the registration service and
 * its API controller, and derives per-department settings from two setting keys and two
 * login-enabled providers. It also adapts the common password editor modifier for
 * password-creation forms. Once the application is ready, two listeners register the username and
 * password creation dialogs and make ElementarySuccessAuthentication known to the composite
 * authentication resolver and to the event-saving type list. Both registries are injected and
 * shared, so these listeners change state owned elsewhere. The class is marked @Lazy, so its beans
 * are created on first use rather than at startup.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.logging.ActionSaver;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.form.form.FormByFormObjectFactory;
import cz.sollania.portaro.form.submit.FormSubmitTargetByFormObjectResolver;
import cz.sollania.portaro.form.editor2.ValueEditorModifier;
import cz.sollania.portaro.form.editor2.password.PasswordValueEditor;
import cz.sollania.portaro.object.TypedDepartmentedObjectModifier;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.provider.AllTryingStringPairUserProvider;
import cz.sollania.portaro.user.provider.BarCodeAndLastNameStringPairUserProvider;
import cz.sollania.portaro.user.provider.CardNumberAndLastNameStringPairUserProvider;
import cz.sollania.portaro.user.provider.EmailAndLastNameStringPairUserProvider;
import cz.sollania.portaro.user.provider.ValidatingStringPairUserProvider;
import cz.sollania.portaro.web.page.CompositeCurrentPageDialogsResolver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;

@Configuration
@Lazy
@RequiredArgsConstructor
public class CredentialsRegistrationAuthConfig {

    /**
     * Read per department only inside the settings provider; nothing is cached here, so a changed
     * setting shows on the next lookup.
     */
    private final @NonNull SettingLoader settingLoader;
    private final @NonNull DepartmentAccessor departmentAccessor;
    private final @NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    private final @NonNull ContextualProvider<cz.sollania.portaro.department.Department,BarCodeValidator> userBarCodeValidatorProvider;
    private final @NonNull UserEditationFactory userEditationFactory;
    private final @NonNull AuthenticationHolder authenticationHolder;
    private final @NonNull CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    /**
     * Must be a mutable list: registerAuthenticationResolver adds to it at application-ready time.
     */
    private final @NonNull List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    private final @NonNull ActionSaver actionSaver;
    private final @NonNull TypedDepartmentedObjectModifier<PasswordValueEditor> mandatoryCommonPasswordEditorModifier;
    private final @NonNull SecurityManager securityManager;
    private final @NonNull UserByBasicUserLoader userLoader;
    private final @NonNull FormByFormObjectFactory formByFormObjectFactory;
    private final @NonNull FormSubmitTargetByFormObjectResolver formSubmitTargetByFormObjectResolver;
    private final @NonNull CompositeCurrentPageDialogsResolver currentPageDialogsResolver;
    /**
     * The same two login providers feed both the settings object and the service, so both answer
     * the same per department.
     */
    private final @NonNull ContextualProvider<Department,Boolean> usernameLoginEnabled;
    private final @NonNull ContextualProvider<Department,Boolean> passwordLoginEnabled;

    @Bean
    public UserCredentialsRegistrationApiController credentialsRegistrationApiController() {
        // Calling the bean method inside a proxied configuration class returns the container's
        // singleton service rather than a second instance.
        return new UserCredentialsRegistrationApiController(credentialsRegistrationService(), actionSaver);
    }

    @Bean
    public CredentialsRegistrationService credentialsRegistrationService() {
        // Four lookup strategies are passed in the same order as the identifier constants in
        // CredentialsRegistrationSettings: card number or bar code, card number or email, bar code
        // or email, and email alone. The bar-code providers check the first property with the
        // department's bar code validator and yield empty when it fails. The email providers yield
        // empty on an invalid email. Each combination gets its own provider instances.
        return new DefaultCredentialsRegistrationService(
                credentialsRegistrationSettingsDepartmentedProvider(),
                userSearchLoader,
                AllTryingStringPairUserProvider.of(
                        new CardNumberAndLastNameStringPairUserProvider(userSearchLoader, departmentAccessor),
                        ValidatingStringPairUserProvider
                                .ofFirstProperty(new BarCodeAndLastNameStringPairUserProvider(userSearchLoader), userBarCodeValidatorProvider)
                                .returnEmptyIfInvalid()
                ),
                AllTryingStringPairUserProvider.of(
                        new CardNumberAndLastNameStringPairUserProvider(userSearchLoader, departmentAccessor),
                        new EmailAndLastNameStringPairUserProvider(userSearchLoader).returnEmptyIfEmailInvalid()
                ),
                AllTryingStringPairUserProvider.of(
                        ValidatingStringPairUserProvider
                                .ofFirstProperty(new BarCodeAndLastNameStringPairUserProvider(userSearchLoader), userBarCodeValidatorProvider)
                                .returnEmptyIfInvalid(),
                        new EmailAndLastNameStringPairUserProvider(userSearchLoader).returnEmptyIfEmailInvalid()
                ),
                new EmailAndLastNameStringPairUserProvider(userSearchLoader).returnEmptyIfEmailInvalid(),
                userEditationFactory,
                authenticationHolder,
                securityManager,
                usernameLoginEnabled,
                passwordLoginEnabled);
    }

    @Bean
    public ContextualProvider<Department,CredentialsRegistrationSettings> credentialsRegistrationSettingsDepartmentedProvider() {
        // Builds a fresh settings object on every call from the given department. For example,
        // enabled true, username login false and password login true gives settings whose
        // isEnabled is true.
        return ctx -> new CredentialsRegistrationSettings(
                settingLoader.getDepartmentedProvider(CredentialsRegistrationSettingKeys.USER_CREDENTIALS_REGISTRATION_ENABLED).getOn(ctx),
                usernameLoginEnabled.getOn(ctx),
                passwordLoginEnabled.getOn(ctx),
                settingLoader.getDepartmentedProvider(CredentialsRegistrationSettingKeys.USER_CREDENTIALS_REGISTRATION_IDENTIFIER_PROPS).getOn(ctx));
    }

    @Bean
    public ContextualProvider<Department,List<String>> editableFirstLoginCredentialsRequestPropsProvider() {
        // Reuses the full settings provider and keeps only its identifier property list, so all
        // settings are still built on each call.
        return credentialsRegistrationSettingsDepartmentedProvider().andThen(CredentialsRegistrationSettings::getIdentifierProps);
    }

    @Bean
    public ValueEditorModifier<PasswordValueEditor, PasswordCreationRequest> userRegistrationPasswordEditorAnnotationModifier() {
        // Adapts the three-argument editor modifier to the common two-argument one; the form
        // object is ignored.
        return (editor, formObject, ctx) -> mandatoryCommonPasswordEditorModifier.modify(editor, ctx);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerCurrentPageDialogs() {
        // The numbers are ordering keys passed to the composite resolver, and the username dialog
        // gets the smaller one. Because add returns the resolver, the two registrations can be
        // chained.
        this.currentPageDialogsResolver.add(3000, new UsernameCreationRequestCurrentPageDialogResolver(formByFormObjectFactory, formSubmitTargetByFormObjectResolver, securityManager, userLoader))
                .add(3010, new PasswordCreationRequestCurrentPageDialogResolver(formByFormObjectFactory, formSubmitTargetByFormObjectResolver, securityManager, userLoader));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolver() {
        // For ElementarySuccessAuthentication, the user comes from getActiveUser and extra
        // authorities from the token's own authorities. Authenticity is fixed at ONE_PUBLIC_FACTOR
        // whatever the token holds.
        this.compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(ElementarySuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(ElementarySuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(ElementarySuccessAuthentication.class, (auth) -> Authenticity.ONE_PUBLIC_FACTOR);
        // Listing the class here lets successful authentications of this type be picked up for
        // event saving.
        this.authenticationEventSavingTypes.add(ElementarySuccessAuthentication.class);
    }
}
