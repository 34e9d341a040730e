/*
 * Wires the MojeID login into the application's shared authentication machinery. Bean methods
 * build the client registration and the pieces that load, populate, update and unlink users, gated
 * per department by mojeIDEnabled. Because the class is a Spring @Configuration, calls between
 * @Bean methods reuse the singleton beans rather than building copies. Three ApplicationReadyEvent
 * listeners then plug these beans into shared registries. They add security bypasses for the user
 * named 'mojeid', MOJEID entries in the provider-keyed maps together with the login view, and the
 * permission rule for link deletion.
 */
package cz.sollania.portaro.auth.mojeid;

import cz.sollania.portaro.auth.AuthPairingProvider;
import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.department.BypassableCurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.licence.ConditionallyAllowingUserLicenceChecker;
import cz.sollania.portaro.auth.oauth2.AuthUserLoaderAndOptionalCreator;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.pairing.UserEligibleForEmailAutoPairingResolver;
import cz.sollania.portaro.auth.view.AuthenticationSystemViewProvider;
import cz.sollania.portaro.auth.view.LoginPageRedirectingAuthenticationSystemView;
import cz.sollania.portaro.commons.contextual.AndBooleanContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.ChainingStringProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.security.permission.ConditionallyPermittingActionPermissionAccessor;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.CompositeExternalUserResolver;
import cz.sollania.portaro.user.PersonMerger;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByUsernameLoader;
import cz.sollania.portaro.user.UserFunctions;
import cz.sollania.portaro.user.edit.MojeIDUserHelper;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.UserEditationCommandConverter;
import cz.sollania.portaro.user.merge.UserMerger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.web.client.RestOperations;

@Configuration
@Lazy
@RequiredArgsConstructor
public class MojeIDAuthConfig {

    @NonNull
    private final BypassableCurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;

    @NonNull
    private final ConditionallyPermittingActionPermissionAccessor actionPermissionAccessor;

    @NonNull
    private final ConditionallyAllowingUserLicenceChecker userLicenceChecker;

    @NonNull
    private final UserByUsernameLoader userByUsernameLoader;

    /**
     * Shared, provider-keyed map; registerProviders puts the MOJEID entry into it at startup, so
     * it has to accept additions.
     */
    @NonNull
    private final Map<OAuth2Provider, ContextualProvider<Department, ClientRegistration>> clientRegistrationProviderMap;

    @NonNull
    private final RestOperations rest;

    /**
     * Resolves a provider's ClientRegistration for a department;
     * mojeIDUserLoaderAndOptionalCreator derives the user-info endpoint from it.
     */
    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, ClientRegistration> clientRegistrationByIdContextualLoader;

    @NonNull
    private final Map<OAuth2Provider, AuthUserLoaderAndOptionalCreator> userLoaderAndOptionalCreatorByProviderMap;

    @NonNull
    private final UserEditationFactory userEditationFactory;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @NonNull
    private final PhoneNumberValidator phoneNumberValidator;

    @NonNull
    private final SettingLoader settingLoader;

    /**
     * Also filled at startup, with the MOJEID person merger built below.
     */
    @NonNull
    private final Map<AuthPairingProvider, UserMerger<Department>> userMergerByAuthPairingProviderMap;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final ExecutorService executorService;

    @NonNull
    private final FeatureManager featureManager;

    @NonNull
    private final CompositeExternalUserResolver compositeExternalUserResolver;

    @NonNull
    private final AuthenticationSystemViewProvider authSystemViewsListDepartmentedProvider;

    /**
     * Base path to which registerProviders appends the MojeID login redirect suffix.
     */
    @NonNull
    private final Provider<@NonNull String> publicContextPath;

    @NonNull
    private final UserEligibleForEmailAutoPairingResolver userEligibleForEmailAutoPairingResolver;

    @NonNull
    private final PermissionRegistry permissionRegistry;

    @NonNull
    private final PermissionFactory permissionFactory;

    @NonNull
    private final SecurityManager securityManager;

    @NonNull
    private final HierarchyLoader<Department> departmentAccessor;

    @NonNull
    private final UserEditationCommandConverter userEditationCommandConverter;

    /**
     * Returns a new lambda that looks up the user named 'mojeid' each time it is invoked, so the
     * lookup happens at use time, not at wiring time.
     */
    private Provider<@NonNull User> mojeIdUserProvider() {
        return () -> userByUsernameLoader.get("mojeid");
    }

    @Bean
    public MojeIDClientRegistrationBuilderProvider mojeIDClientRegistrationBuilderProvider() {
        // Receives both the overall enabled flag and the sandbox flag per department, plus the
        // shared RestOperations.
        return new MojeIDClientRegistrationBuilderProvider(
                mojeIDEnabled(),
                mojeIdSandboxEnabledProvider(),
                rest
        );
    }

    private @NonNull ContextualProvider<Department, @NonNull Boolean> mojeIdSandboxEnabledProvider() {
        return settingLoader.getDepartmentedProvider(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_SANDBOX_ENABLED);
    }

    @Bean
    public @NonNull ContextualProvider<Department, @NonNull Boolean> mojeIDEnabled() {
        // True only when both parts hold: the licence feature 'auth-mojeid', which ignores the
        // department, and the department's MOJEID_ENABLED setting. Example: feature on but setting
        // false for department A gives false for A, while a department whose setting is true gets
        // true.
        return AndBooleanContextualProvider.of(
                ContextIgnoringContextualProvider.of(new FeatureEnabledProvider(featureManager, "auth-mojeid")),
                settingLoader.getDepartmentedProvider(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_ENABLED)
        );
    }

    @Bean
    public MojeIDUserLoader mojeIDUserLoader() {
        return new MojeIDUserLoader(userSearchLoader);
    }

    @Bean
    public MojeIDPopulator mojeIDPopulator() {
        // Built from the department's MOJEID_REQUIRED_PROPS setting and the phone validator; the
        // creator and the updater below share this one bean.
        return new MojeIDPopulator(settingLoader.getDepartmentedProvider(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_REQUIRED_PROPS), phoneNumberValidator);
    }

    @Bean
    public MojeIDUserLoaderAndOptionalCreator mojeIDUserLoaderAndOptionalCreator() {
        // The second argument maps a provider and department to the user-info endpoint by chaining
        // the client-registration lookup, then getProviderDetails, then getUserInfoEndpoint. This
        // bean and mojeIDUserUpdater each get their own SideThreadAuthenticationIsolator. Each is
        // built from the authentication holder, the 'mojeid' user provider and the shared
        // executor.
        return new MojeIDUserLoaderAndOptionalCreator(
                rest,
                clientRegistrationByIdContextualLoader
                        .andThen(ClientRegistration::getProviderDetails)
                        .andThen(ClientRegistration.ProviderDetails::getUserInfoEndpoint),
                userEditationFactory,
                mojeIDUserLoader(),
                mojeIDPopulator(),
                mojeIDUserUpdater(),
                new SideThreadAuthenticationIsolator(authenticationHolder, mojeIdUserProvider(), executorService),
                userEligibleForEmailAutoPairingResolver
        );
    }

    @Bean
    public MojeIDUserUpdater mojeIDUserUpdater() {
        return new MojeIDUserUpdater(
                mojeIDPopulator(),
                userMergerByAuthPairingProviderMap,
                new SideThreadAuthenticationIsolator(authenticationHolder, mojeIdUserProvider(), executorService)
        );
    }

    @Bean
    public MojeIDContextualClientRegistration mojeIDContextualClientRegistration() {
        // Client id, secret and claims come from department settings; the enabled flag is passed
        // as an asserter with an identity mapping and the label 'MojeID auth'.
        return new MojeIDContextualClientRegistration(
                mojeIDEnabled().toEnabledAsserter(value -> value, "MojeID auth", null),
                mojeIDClientRegistrationBuilderProvider(),
                settingLoader.getDepartmentedProvider(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLIENT_ID),
                settingLoader.getDepartmentedProvider(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLIENT_SECRET),
                settingLoader.getDepartmentedProvider(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_CLAIMS)
        );
    }

    @Bean
    public MojeIDApiController mojeIDApiController() {
        return new MojeIDApiController(
                securityManager,
                mojeIDUserLinkDeleter(),
                mojeIDSectorIdentifierProvider()
        );
    }

    @Bean
    public MojeIDSectorIdentifierProvider mojeIDSectorIdentifierProvider() {
        // Combines the department hierarchy, the SERVER_URL setting mapped per context and the
        // enabled flag; the API controller serves its result.
        return new MojeIDSectorIdentifierProvider(
                departmentAccessor,
                settingLoader.getContextToValueMap(CoreSettingKeys.SERVER_URL),
                mojeIDEnabled()
        );
    }

    @Bean
    public MojeIDUserLinkDeleter mojeIDUserLinkDeleter() {
        return new MojeIDUserLinkDeleter(userEditationFactory);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerSecurityBypasses() {
        // Each rule applies only while the authenticated user is the one named 'mojeid'. For that
        // user, department loading is bypassed, the action with id 6105 is permitted and loan
        // licence checks pass. All three rely on the username lookup in mojeIdUserProvider, so
        // renaming that user affects them together.
        currentAuthEditableDepartmentsLoader.bypassWhenAuthUser(UserFunctions.isUser(mojeIdUserProvider()));
        actionPermissionAccessor.whenUser(UserFunctions.isUser(mojeIdUserProvider())).permitActions(new Integer[]{6105});
        userLicenceChecker.whenUser(UserFunctions.isUser(mojeIdUserProvider())).permitLoanLicence();
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerProviders() {
        // Map.put replaces any entry already stored under the same key, and entries for other
        // providers are left untouched.
        userMergerByAuthPairingProviderMap.put(AuthPairingProvider.MOJEID, mojeIdPersonMerger());
        clientRegistrationProviderMap.put(OAuth2Provider.MOJEID, mojeIDContextualClientRegistration());
        userLoaderAndOptionalCreatorByProviderMap.put(OAuth2Provider.MOJEID, mojeIDUserLoaderAndOptionalCreator());
        // Marks any user that MojeIDUserHelper recognises as external, whatever the department.
        compositeExternalUserResolver.add((u, d) -> MojeIDUserHelper.isMojeIDUser(u));
        // The login view is added only for departments where mojeIDEnabled is true. Its target is
        // publicContextPath followed by '/login/oauth/code/mojeid?redirect={currentUrl}'. For
        // example, if the context path yields '/app', the link starts
        // '/app/login/oauth/code/mojeid'.
        authSystemViewsListDepartmentedProvider.ifAdd(
                mojeIDEnabled()::getOn,
                new LoginPageRedirectingAuthenticationSystemView("mojeid", ChainingStringProvider.ofFixedSuffix(publicContextPath, "/login/oauth/code/mojeid?redirect={currentUrl}")),
                200
        );
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Decided in two steps. A user without a MojeID link gets a pointless result with a native
        // text, and no further check runs. Any other user gets the standard rule for editing on
        // that user's readable departments.
        permissionRegistry.add(MojeIDAuthSecurityActions.USER_MOJEID_LINK_DELETE, (auth, ctx, subject) -> {
            User user = subject;
            if (!MojeIDUserHelper.isMojeIDUser(user)) {
                return PermissionResult.pointless(Texts.ofNative("User is not MojeID user"));
            }
            return permissionFactory.editOnReadableDepartmentsOfUser().can(auth, ctx, user);
        });
    }

    private @NonNull PersonMerger mojeIdPersonMerger() {
        // Built with a set holding only 'openidId', the department's MOJEID_TRUSTED_PROPS setting,
        // the edit command converter and the editation factory. registerProviders stores it under
        // AuthPairingProvider.MOJEID, in the same map that mojeIDUserUpdater receives.
        return new PersonMerger(
                Set.of("openidId"),
                settingLoader.getDepartmentedProvider(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_TRUSTED_PROPS),
                (command, person) -> {
                },
                userEditationCommandConverter,
                userEditationFactory
        );
    }

}
