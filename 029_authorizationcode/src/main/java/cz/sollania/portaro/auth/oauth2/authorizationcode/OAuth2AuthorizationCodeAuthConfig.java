/*
 * Spring configuration that wires up OAuth2 authorization-code login: the return-redirection
 * controller, the authenticator that exchanges a code for tokens and resolves a user, and the
 * per-department client registrations built from settings. The client id, secret, scopes,
 * authorization URI, claims and token URI are read through one shared registration loader. That
 * loader picks a ClientRegistration by provider and department from the provider map. Once the
 * application is ready, a Google login entry is added to the department login views. After
 * construction, the success-authentication type is registered with the composite resolver and
 * added to the event-saving types.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.bankid.BankIDAuthorizationCodeAuthSettingKeys;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.mojeid.MojeIDAuthorizationCodeAuthSettingKeys;
import cz.sollania.portaro.auth.oauth2.AuthUserLoader;
import cz.sollania.portaro.auth.oauth2.AuthUserLoaderAndOptionalCreator;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.auth.oauth2.client.AuthorizationCodeFlowTokenEndpointRequestingAccessTokenProvider;
import cz.sollania.portaro.auth.oauth2.client.OAuth2AuthorizationCodeFlowTokenCommand;
import cz.sollania.portaro.auth.oauth2.jwt.ClaimObjectToValueConverter;
import cz.sollania.portaro.auth.oauth2.jwt.NotValidatingNimbusJwtClaimsDecoder;
import cz.sollania.portaro.auth.pairing.AuthPairingResponse;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.view.AuthenticationSystemViewProvider;
import cz.sollania.portaro.auth.view.LoginPageRedirectingAuthenticationSystemView;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.crypto.SecuredRandomStringGenerator;
import cz.sollania.portaro.commons.object.ChainingStringProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.AuthableUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.web.page.ModelAndPageViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.web.client.RestOperations;

@Configuration
@AllArgsConstructor
@Lazy
public class OAuth2AuthorizationCodeAuthConfig {

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    /**
     * Shared list supplied by the container; registerAuthenticationResolver appends to it, so it
     * must be mutable.
     */
    @NonNull
    private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final RestOperations rest;
    @NonNull
    private final ModelAndPageViewFactory modelAndPageViewFactory;
    @NonNull
    private final SettingLoader settingLoader;
    @NonNull
    private final ClaimObjectToValueConverter claimObjectToValueConverter;
    /**
     * Gives the server base URL for a department; it is passed to the redirect URL provider.
     */
    @NonNull
    private final ContextualProvider<Department, @NonNull String> serverUrlProvider;
    @NonNull
    private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull
    private final AuthenticationSystemViewProvider authSystemViewsListDepartmentedProvider;
    /**
     * Base path that is put in front of the Google login URL registered in registerProviders.
     */
    @NonNull
    private final Provider<@NonNull String> publicContextPath;

    @Bean
    public OAuth2AuthorizationCodeReturnRedirectionController oAuth2AuthorizationCodeReturnRedirectionController() {
        // Each argument built from the registration loader is a function of provider and
        // department. Scopes are joined with single spaces, so a registration with scopes openid
        // and email yields "openid email", in the order the scope set iterates.
        return new OAuth2AuthorizationCodeReturnRedirectionController(
                clientRegistrationByIdContextualLoader().andThen(ClientRegistration::getClientId),
                clientRegistrationByIdContextualLoader().andThen(ClientRegistration::getScopes)
                        .andThen(scopes -> String.join(" ", scopes)),
                clientRegistrationByIdContextualLoader().andThen(ClientRegistration::getProviderDetails)
                    .andThen(ClientRegistration.ProviderDetails::getAuthorizationUri),
                getClaimsRequestValueProvider(),
                oAuth2RedirectUrlProvider(),
                authPairingResponseProvider(),
                oAuth2AuthorizationCodeAuthenticator(),
                authenticationHolder,
                modelAndPageViewFactory,
                securedRandomStringGenerator());
    }

    @Bean
    public SecuredRandomStringGenerator securedRandomStringGenerator() {
        return new SecuredRandomStringGenerator();
    }

    @Bean
    public ContextualFunction<OAuth2Provider, Department, String> getClaimsRequestValueProvider() {
        // Reads the "claims" entry of the registration's provider configuration metadata and
        // converts it into a claims request value; a new converter is created on every call.
        return clientRegistrationByIdContextualLoader().andThen(ClientRegistration::getProviderDetails)
                .andThen(ClientRegistration.ProviderDetails::getConfigurationMetadata)
                .andThen(metadata -> getClaimsRequestValueConverter().convert(metadata.get("claims")));
    }

    private ClaimsToOidcClaimsRequestValueConverter getClaimsRequestValueConverter() {
        return new ClaimsToOidcClaimsRequestValueConverter();
    }

    @Bean
    public ContextualFunction<AuthableUser, OAuth2Provider, @NonNull AuthPairingResponse> authPairingResponseProvider() {
        return new AuthPairingResponseProvider(userSearchLoader);
    }

    @Bean
    public ContextualFunction<OAuth2Provider, Department, String> oAuth2RedirectUrlProvider() {
        // Each redirect setting stores a department id, an Integer, per department. It is turned
        // into a Department through departmentLoader before it reaches OAuth2RedirectUrlProvider.
        // The constructor takes one such provider each for Google, BankID, MojeID and Facebook, in
        // that order. The BankID and MojeID keys come from their own setting classes.
        return new OAuth2RedirectUrlProvider(
                serverUrlProvider,
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_DEPARTMENT_FOR_REDIRECT_URL)
                         .andThenFastReturningNull(departmentLoader::getById)
                        .optionally(),
                settingLoader.getDepartmentedProvider(BankIDAuthorizationCodeAuthSettingKeys.BANKID_DEPARTMENT_FOR_REDIRECT_URL)
                        .andThenFastReturningNull(departmentLoader::getById)
                        .optionally(),
                settingLoader.getDepartmentedProvider(MojeIDAuthorizationCodeAuthSettingKeys.MOJEID_DEPARTMENT_FOR_REDIRECT_URL)
                        .andThenFastReturningNull(departmentLoader::getById)
                        .optionally(),
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_DEPARTMENT_FOR_REDIRECT_URL)
                        .andThenFastReturningNull(departmentLoader::getById)
                        .optionally());
    }

    @Bean
    public ContextualFunction<OAuth2Provider, Department, ClientRegistration> clientRegistrationByIdContextualLoader() {
        // Backed by the provider map below, which has entries for Google and Facebook only. This
        // single loader feeds every client id, secret, scope and URI lookup in this class.
        return new ClientRegistrationByProviderContextualLoader(clientRegistrationProviderMap());
    }

    @Bean
    public Map<OAuth2Provider, ContextualProvider<Department, ClientRegistration>> clientRegistrationProviderMap() {
        Map<OAuth2Provider, ContextualProvider<Department, ClientRegistration>> map = new HashMap<>();
        map.put(OAuth2Provider.GOOGLE, googleContextualClientRegistration());
        map.put(OAuth2Provider.FACEBOOK, facebookContextualClientRegistration());
        return map;
    }

    @Bean
    public ContextualProvider<Department, ClientRegistration> googleContextualClientRegistration() {
        // The enabled flag becomes an asserter labelled "Google auth", with the Boolean used as
        // is. The client id and secret providers throw when the setting is null instead of passing
        // null on.
        return new GoogleContextualClientRegistration(
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_ENABLED)
                        .toEnabledAsserter(value -> value, "Google auth", null),
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_CLIENT_ID).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_CLIENT_SECRET).throwingWhenNull());
    }

    @Bean
    public ContextualProvider<Department, ClientRegistration> facebookContextualClientRegistration() {
        // Same arrangement as Google, but reading the Facebook settings section.
        return new FacebookContextualClientRegistration(
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_ENABLED)
                        .toEnabledAsserter(value -> value, "Facebook auth", null),
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_CLIENT_ID).throwingWhenNull(),
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.FACEBOOK_CLIENT_SECRET).throwingWhenNull());
    }

    @Bean
    public Consumer<HttpSecurity> oauth2AuthorizationCodeAuthHttpSecurityConfigurer() {
            return http -> {

            };
    }

    /**
     * Not a bean, so each call builds a new authenticator; it is called only while the controller
     * bean is being created.
     */
    @NonNull
    private OAuth2AuthorizationCodeAuthenticator oAuth2AuthorizationCodeAuthenticator() {
        return new OAuth2AuthorizationCodeAuthenticator(
                authorizationCodeFlowTokenEndpointRequestingAccessTokenProvider(), contextualUserProvider());
    }

    /**
     * Combines the provider-keyed plain loaders with the provider-keyed loader-or-creator map; the
     * dispatcher decides which of them serves a request.
     */
    @NonNull
    private DispatchingByRegistrationSupportOAuth2UserLoaderOrCreator contextualUserProvider() {
        return new DispatchingByRegistrationSupportOAuth2UserLoaderOrCreator(dispatchingUserLoader(),
                dispatchingUserLoaderAndOptionalCreator());
    }

    @Bean
    public Map<OAuth2Provider, AuthUserLoader> userLoaderByProviderMap() {
        Map<OAuth2Provider, AuthUserLoader> map = new HashMap<>();
        // claimDecodingUserLoader is a plain private method, so Google and Facebook each get their
        // own ClaimDecodingUserLoader instance.
        map.put(OAuth2Provider.GOOGLE, claimDecodingUserLoader());
        map.put(OAuth2Provider.FACEBOOK, claimDecodingUserLoader());
        return map;
    }

    @Bean
    public DispatchingUserLoader dispatchingUserLoader() {
        return new DispatchingUserLoader(userLoaderByProviderMap());
    }

    @Bean
    public Map<OAuth2Provider, AuthUserLoaderAndOptionalCreator> userLoaderAndOptionalCreatorByProviderMap() {
        Map<OAuth2Provider, AuthUserLoaderAndOptionalCreator> map = new HashMap<>();
        return map;
    }

    @NonNull
    private DispatchingUserLoaderAndOptionalCreator dispatchingUserLoaderAndOptionalCreator() {
        return new DispatchingUserLoaderAndOptionalCreator(userLoaderAndOptionalCreatorByProviderMap());
    }

    @NonNull
    private ContextualFunction<OAuth2AuthorizationCodeFlowTokenCommand, Department, OAuth2TokenResponse> authorizationCodeFlowTokenEndpointRequestingAccessTokenProvider() {
        return new AuthorizationCodeFlowTokenEndpointRequestingAccessTokenProvider(
                    rest,
                    clientRegistrationByIdContextualLoader().andThen(ClientRegistration::getProviderDetails)
                            .andThen(ClientRegistration.ProviderDetails::getTokenUri),
                    clientRegistrationByIdContextualLoader().andThen(ClientRegistration::getClientId),
                    clientRegistrationByIdContextualLoader().andThen(ClientRegistration::getClientSecret));
    }

    @NonNull
    private ClaimDecodingUserLoader claimDecodingUserLoader() {
        // Claims are decoded by NotValidatingNimbusJwtClaimsDecoder, with claim values converted
        // by the injected converter, and users are searched through userSearchLoader.
        return new ClaimDecodingUserLoader(new NotValidatingNimbusJwtClaimsDecoder(claimObjectToValueConverter), userSearchLoader);
    }

    /**
     * Runs on ApplicationReadyEvent, after the context has fully started. The getOn method of
     * GOOGLE_ENABLED is passed as the per-department condition for adding the view.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerProviders() {
        authSystemViewsListDepartmentedProvider.ifAdd(
                settingLoader.getDepartmentedProvider(OAuth2AuthorizationCodeAuthSettingKeys.GOOGLE_ENABLED)::getOn,
                new LoginPageRedirectingAuthenticationSystemView(
                        "google",
                        ChainingStringProvider.ofFixedSuffix(publicContextPath, "/login/oauth/code/google?redirect={currentUrl}")),
                400);
    }

    /**
     * Runs once after dependency injection. It registers three resolvers for
     * OAuth2AuthorizationCodeSuccessAuthentication: the active user, the token's authorities, and
     * a fixed authenticity of ONE_CONFIDENTAL_FACTOR_OR_BETTER whatever the instance.
     */
    @PostConstruct
    public void registerAuthenticationResolver() {
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(OAuth2AuthorizationCodeSuccessAuthentication.class,
                        GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(OAuth2AuthorizationCodeSuccessAuthentication.class,
                        AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(OAuth2AuthorizationCodeSuccessAuthentication.class,
                        oAuth2AuthorizationCodeSuccessAuthentication -> Authenticity.ONE_CONFIDENTAL_FACTOR_OR_BETTER);
        // Adds the type to the shared list of authentication types whose events are saved.
        authenticationEventSavingTypes.add(OAuth2AuthorizationCodeSuccessAuthentication.class);
    }

}
