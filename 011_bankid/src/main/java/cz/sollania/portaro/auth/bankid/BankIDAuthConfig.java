/*
 * Wires the BankID sign-in components into Spring and then, once the application is ready, plugs
 * them into shared registries for OAuth2 login, user merging, external-user detection, the login
 * page list and permission checks. Most beans read department-scoped settings through
 * settingLoader. The per-department client registration from
 * clientRegistrationByIdContextualLoader supplies the endpoints, client ID and secret. Bean
 * methods that call each other go through the configuration class, so the fetcher, populators,
 * loaders and technical-user provider are single shared instances. The mutable maps and bypass
 * registries learn about BankID only in the three ApplicationReadyEvent listeners, so before that
 * event BankID is unknown to them.
 */
package cz.sollania.portaro.auth.bankid;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.id.ClientID;

import cz.sollania.portaro.auth.AuthPairingProvider;
import cz.sollania.portaro.auth.department.BypassableCurrentAuthDepartmentsLoader;
import cz.sollania.portaro.auth.licence.ConditionallyAllowingUserLicenceChecker;
import cz.sollania.portaro.auth.oauth2.AuthUserLoader;
import cz.sollania.portaro.auth.oauth2.AuthUserLoaderAndOptionalCreator;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.client.OAuth2RefreshTokenExchangeCommand;
import cz.sollania.portaro.auth.oauth2.client.RefreshTokenExchangeEndpointRequestingAccessTokenProvider;
import cz.sollania.portaro.auth.pairing.UserEligibleForEmailAutoPairingResolver;
import cz.sollania.portaro.auth.view.AuthenticationSystemViewProvider;
import cz.sollania.portaro.auth.view.LoginPageRedirectingAuthenticationSystemView;
import cz.sollania.portaro.commons.contextual.AndBooleanContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextIgnoringContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.contextual.OrBooleanContextualProvider;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.ChainingStringProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.licence.FeatureEnabledProvider;
import cz.sollania.portaro.licence.FeatureManager;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.security.permission.ConditionallyPermittingActionPermissionAccessor;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.CompositeExternalUserResolver;
import cz.sollania.portaro.user.PersonMerger;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByUsernameLoader;
import cz.sollania.portaro.user.UserFunctions;
import cz.sollania.portaro.user.edit.BankIDUserHelper;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.UserEditationCommandConverter;
import cz.sollania.portaro.user.merge.UserMerger;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.web.client.RestOperations;

import static cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys.BANKID_CLIENT_ID;
import static cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys.BANKID_CLIENT_SECRET;
import static cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys.BANKID_ENABLED;
import static cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys.BANKID_OIDC_ISSUER_LOCATION;
import static cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys.BANKID_REGISTRATION_ACCEPTABLE_AGE;
import static cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys.BANKID_REQUIRED_PROPS;
import static cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys.BANKID_SANDBOX_ENABLED;
import static cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys.BANKID_SCOPES;

@Configuration
@Lazy
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class BankIDAuthConfig {
    
    /**
     * Resolves a ClientRegistration from a provider and a department; the token URI, client ID,
     * secret, user-info endpoint and profile endpoint used below are all derived from it through
     * andThen chains.
     */
    @NonNull ContextualFunction<OAuth2Provider, Department, ClientRegistration> clientRegistrationByIdContextualLoader;
    @NonNull RestOperations rest;
    @NonNull PhoneNumberValidator phoneNumberValidator;
    @NonNull UserByUsernameLoader userByUsernameLoader;
    @NonNull UserEditationFactory userEditationFactory;
    @NonNull ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    /**
     * These four maps are not filled here at construction; registerProviders puts the BankID
     * entries into them under the BANKID key.
     */
    @NonNull Map<OAuth2Provider, AuthUserLoader> userLoaderByProviderMap;
    @NonNull Map<OAuth2Provider, AuthUserLoaderAndOptionalCreator> userLoaderAndOptionalCreatorByProviderMap;
    @NonNull Map<OAuth2Provider, ContextualProvider<Department, ClientRegistration>> clientRegistrationProviderMap;
    @NonNull Map<AuthPairingProvider, UserMerger<Department>> userMergerByAuthPairingProviderMap;
    @NonNull SettingLoader settingLoader;
    @NonNull ConditionallyPermittingActionPermissionAccessor actionPermissionAccessor;
    @NonNull UserEditationCommandConverter userEditationCommandConverter;
    @NonNull ConverterRegisterer converterRegisterer;
    @NonNull ConditionallyAllowingUserLicenceChecker userLicenceChecker;
    @NonNull BypassableCurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull Eventer eventer;
    @NonNull UserServicePropertyHelper userServicePropertyHelper;
    @NonNull FeatureManager featureManager;
    @NonNull CompositeExternalUserResolver compositeExternalUserResolver;
    @NonNull AuthenticationSystemViewProvider authSystemViewsListDepartmentedProvider;
    /**
     * Prefix of the BankID login URL built in registerProviders.
     */
    @NonNull Provider<@NonNull String> publicContextPath;
    @NonNull UserEligibleForEmailAutoPairingResolver userEligibleForEmailAutoPairingResolver;
    @NonNull PermissionRegistry permissionRegistry;
    @NonNull PermissionFactory permissionFactory;
    @NonNull cz.sollania.portaro.security.SecurityManager securityManager;
    
    /**
     * Combines the profile fetcher, the profile populator, the user-info loader, the editation
     * factory and the technical "bankid" user into the loader-and-creator that registerProviders
     * puts into userLoaderAndOptionalCreatorByProviderMap.
     */
    @Bean
    public BankIDUserLoaderAndOptionalCreator bankIDUserLoaderAndOptionalSaver() {
        return new BankIDUserLoaderAndOptionalCreator(
            bankIDUserProfileFetcher(),
            bankIDDataPopulator(),
            bankIDUserInfoFetchingUserLoader(),
            userEditationFactory,
            bankIDUserProvider()
        );
    }
    
    @Bean
    public BankIDProfileDataPopulator bankIDDataPopulator() {
        // The required properties come from a department-scoped setting, so each department can
        // demand a different set.
        return new BankIDProfileDataPopulator(
            settingLoader.getDepartmentedProvider(BANKID_REQUIRED_PROPS),
            phoneNumberValidator
        );
    }
    
    @Bean
    public BankIDUserInfoDataPopulator bankIDUserInfoDataPopulator() {
        return new BankIDUserInfoDataPopulator(phoneNumberValidator);
    }
    
    @Bean
    public BankIDUserReloader bankIDReloader() {
        // Uses the same profile fetcher, profile populator and technical user as the login path,
        // together with a refresh-token exchange and bankIDMerger.
        return new BankIDUserReloader(
            userServicePropertyHelper,
            refreshTokenExchangeEndpointRequestingAccessTokenProvider(),
            bankIDUserProfileFetcher(),
            bankIDDataPopulator(),
            bankIDMerger(),
            bankIDUserProvider()
        );
    }
    
    @Bean
    public BankIDController bankIDController() {
        return new BankIDController(
            bankIDReloader()
        );
    }
    
    /**
     * Not a bean, so each call builds a new provider; only bankIDReloader calls it. All three
     * functions come from the department's client registration: the token URI string is parsed
     * with URI.create, the client ID is wrapped in a Nimbus ClientID and the secret in a Nimbus
     * Secret.
     */
    @NonNull
    private ContextualFunction<OAuth2RefreshTokenExchangeCommand, Department, AccessTokenResponse> refreshTokenExchangeEndpointRequestingAccessTokenProvider() {
        return new RefreshTokenExchangeEndpointRequestingAccessTokenProvider(
            clientRegistrationByIdContextualLoader
                .andThen(ClientRegistration::getProviderDetails)
                .andThen(ClientRegistration.ProviderDetails::getTokenUri)
                .andThen(URI::create),
            clientRegistrationByIdContextualLoader
                .andThen(ClientRegistration::getClientId)
                .andThen(ClientID::new),
            clientRegistrationByIdContextualLoader
                .andThen(ClientRegistration::getClientSecret)
                .andThen(Secret::new)
        );
    }
    
    @Bean
    public BankIDUserInfoUserUpdater bankIDUserInfoUserUpdater() {
        return new BankIDUserInfoUserUpdater(
            bankIDUserProvider(),
            bankIDUserInfoDataPopulator(),
            userMergerByAuthPairingProviderMap
        );
    }
    
    @Bean
    public BankIDAcceptableAuthenticationValidator bankIDRegistrationValidator() {
        // The acceptable age is a department setting handed to the validator as a provider, so it
        // is read through that provider rather than fixed at startup.
        return new BankIDAcceptableAuthenticationValidator(
            settingLoader.getDepartmentedProvider(BANKID_REGISTRATION_ACCEPTABLE_AGE)
        );
    }
    
    @Bean
    public ContextualProvider<Department, ClientRegistration> bankIDContextualClientRegistration() {
        // The enabled check reuses bankIDEnabled with an identity mapping, so registration is
        // asserted against the same licence-and-settings rule shown on the login page; client ID,
        // secret and scopes are department settings wrapped with throwingWhenNull.
        return new BankIDContextualClientRegistration(
            bankIDEnabled().toEnabledAsserter(value -> value, "BankID auth", null),
            bankIDClientRegistrationBuilderProvider(),
            settingLoader.getDepartmentedProvider(BANKID_CLIENT_ID).throwingWhenNull(),
            settingLoader.getDepartmentedProvider(BANKID_CLIENT_SECRET).throwingWhenNull(),
            settingLoader.getDepartmentedProvider(BANKID_SCOPES).throwingWhenNull()
        );
    }
    
    /**
     * True when global licence allows bankid AND at least one of local settings enable bankid.
     */
    @Bean
    public ContextualProvider<Department, Boolean> bankIDEnabled() {
        // Example: with the auth-bankid feature off the result is false whatever the settings;
        // with it on, BANKID_ENABLED false and BANKID_SANDBOX_ENABLED true gives true.
        return AndBooleanContextualProvider.of(
            // is by licence
            ContextIgnoringContextualProvider.of(
                new FeatureEnabledProvider(featureManager, "auth-bankid")
            ),
            // enabled or in sandbox
            OrBooleanContextualProvider.of(
                settingLoader.getDepartmentedProvider(BANKID_ENABLED),
                settingLoader.getDepartmentedProvider(BANKID_SANDBOX_ENABLED)
            )
        );
    }

    @Bean
    public ContextualProvider<Department, ClientRegistration.Builder> bankIDClientRegistrationBuilderProvider() {
        // Gets both the enabled and the sandbox flag plus the OIDC issuer location, so the builder
        // depends on which mode the department uses.
        return new BankIDClientRegistrationBuilderProvider(
            settingLoader.getDepartmentedProvider(BANKID_ENABLED).throwingWhenNull(),
            settingLoader.getDepartmentedProvider(BANKID_SANDBOX_ENABLED).throwingWhenNull(),
            settingLoader.getDepartmentedProvider(BANKID_OIDC_ISSUER_LOCATION).throwingWhenNull()
        );
    }
    
    @Bean
    public BankIDUserInfoFetchingUserLoader bankIDUserInfoFetchingUserLoader() {
        // The user-info endpoint comes from the department's client registration provider details;
        // the remaining collaborators are the shared BankID beans plus the email auto-pairing
        // resolver.
        return new BankIDUserInfoFetchingUserLoader(
            rest,
            bankIDUserLoader(),
            clientRegistrationByIdContextualLoader
                .andThen(ClientRegistration::getProviderDetails)
                .andThen(ClientRegistration.ProviderDetails::getUserInfoEndpoint),
            bankIDUserInfoUserUpdater(),
            eventer,
            bankIDUserProvider(),
            bankIDLoginEventNameResolver(),
            bankIDRegistrationValidator(),
            manualInterventionRequiredValidator(),
            userEligibleForEmailAutoPairingResolver
        );
    }
    
    @Bean
    public ManualInterventionRequiredValidator manualInterventionRequiredValidator() {
        return new ManualInterventionRequiredValidator();
    }

    @Bean
    public BankIDLoginEventNameResolver bankIDLoginEventNameResolver() {
        return new BankIDLoginEventNameResolver();
    }
    
    @Bean
    public BankIDUserLoader bankIDUserLoader() {
        return new BankIDUserLoader(userSearchLoader);
    }

    /**
     * Looks the "bankid" user up by username on every get instead of holding a reference, so the
     * registrations below match whatever user currently has that username.
     */
    @Bean
    public Provider<@NonNull User> bankIDUserProvider() {
        return () -> userByUsernameLoader.get("bankid");
    }
    
    @Bean
    public BankIDProfileFetcher bankIDUserProfileFetcher() {
        // The profile endpoint is read from the "profile_endpoint" entry of the registration's
        // OIDC configuration metadata; toProvider binds the provider argument to BANKID, so
        // callers pass only the department.
        return new BankIDProfileFetcher(
            rest,
            clientRegistrationByIdContextualLoader
                .andThen(ClientRegistration::getProviderDetails)
                .andThen(ClientRegistration.ProviderDetails::getConfigurationMetadata)
                .andThen(metadata -> metadata.get("profile_endpoint").toString())
                .toProvider(OAuth2Provider.BANKID),
            eventer,
            bankIDUserProvider(),
            bankIDLoginEventNameResolver()
        );
    }

    @NonNull
    @Bean
    public PersonMerger bankIDMerger() {
        // Every department gets the same nine-name property list, because the lambda ignores its
        // department argument; the first argument is an empty set.
        return new PersonMerger(
            Set.of(),
            department -> List.of(
                "JMENO_PRIJMENI", "ADRESA", "EMAIL", "TELEFON", "DAT_NAR",
                "GENDER", "ID_CARDS", "PAYMENT_ACCOUNTS", "BIRTH_NUMBERS"
            ),
            new PersonHasSameBankIDsOrNoneValidator(),
            userEditationCommandConverter,
            userEditationFactory
        );
    }
    
    @Bean
    public BankIDApiController bankIDApiController() {
        return new BankIDApiController(
            securityManager,
            userBankIDLinkDeleter()
        );
    }
    
    @Bean
    public BankIDUserLinkDeleter userBankIDLinkDeleter() {
        return new BankIDUserLinkDeleter(
            userEditationFactory
        );
    }
    
    @EventListener(ApplicationReadyEvent.class)
    public void registerProviders() {
        converterRegisterer.registerForStringId(BankIDClaims.class, BankIDClaims.CODEBOOK);
        userLoaderByProviderMap.put(OAuth2Provider.BANKID, bankIDUserInfoFetchingUserLoader());
        userLoaderAndOptionalCreatorByProviderMap.put(OAuth2Provider.BANKID, bankIDUserLoaderAndOptionalSaver());
        clientRegistrationProviderMap.put(OAuth2Provider.BANKID, bankIDContextualClientRegistration());
        userMergerByAuthPairingProviderMap.put(AuthPairingProvider.BANKID, bankIDMerger());
        // Any user accepted by BankIDUserHelper.isBankIDUser is reported as external, whatever the
        // department.
        compositeExternalUserResolver.add((user, department) -> BankIDUserHelper.isBankIDUser(user));
        // The login view is added with bankIDEnabled as a per-department condition. With a public
        // context path of "/app" the target becomes
        // "/app/login/oauth/code/bankid?redirect={currentUrl}", with {currentUrl} kept as a
        // placeholder in the string.
        authSystemViewsListDepartmentedProvider.ifAdd(
            bankIDEnabled()::getOn,
            new LoginPageRedirectingAuthenticationSystemView("bankid", ChainingStringProvider.ofFixedSuffix(
                publicContextPath,
                "/login/oauth/code/bankid?redirect={currentUrl}"
            )),
            100
        );
    }
    
    @EventListener(ApplicationReadyEvent.class)
    public void registerSecurityBypasses() {
        currentAuthEditableDepartmentsLoader.bypassWhenAuthUser(UserFunctions.isUser(this.bankIDUserProvider()));
        actionPermissionAccessor.whenUser(UserFunctions.isUser(this.bankIDUserProvider())).permitActions(6105);
        userLicenceChecker.whenUser(UserFunctions.isUser(this.bankIDUserProvider())).permitLoanLicence();
    }
    
    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {
        // Deleting a BankID link is refused as pointless for users without a BankID link; for
        // other users the usual edit-on-readable-departments permission decides.
        permissionRegistry.add(BankIDAuthSecurityActions.USER_BANKID_LINK_DELETE,
            (auth, ctx, user) -> {
                if (!BankIDUserHelper.isBankIDUser(user)) {
                    return PermissionResult.pointless(Texts.ofNative(User.class.getSimpleName() + " is not BankID user"));
                }
                return permissionFactory.editOnReadableDepartmentsOfUser().can(auth, ctx, user);
            }
        );
    }
    
}
