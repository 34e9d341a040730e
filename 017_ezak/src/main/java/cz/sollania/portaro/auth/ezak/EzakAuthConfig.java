/*
 * Wires EZAK single sign-on into the Spring Security chain. It contributes an HttpSecurity
 * customizer that inserts an SSO filter after AnonymousAuthenticationFilter. That filter reacts
 * only to the EZAK login path, and only in departments where EZAK is enabled. It passes the
 * request to an SSO consumer built from the root-level system URL, then authenticates it through a
 * stack of wrapped authenticators. On success it redirects only to local URLs. Once the
 * application is ready, two listeners register how EZAK authentications are resolved, saved and
 * logged, and add an EZAK login view to the department's list of authentication systems.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.ConditionalAuthenticator;
import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.department.BooleanContextualProvidedRequestMatcher;
import cz.sollania.portaro.auth.external.SSOAuthenticationFilter;
import cz.sollania.portaro.auth.external.SsoConsumer;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.switchuser.RepresentableUserSwitchingAuthenticator;
import cz.sollania.portaro.auth.view.AuthenticationSystemViewProvider;
import cz.sollania.portaro.auth.view.LoginPageRedirectingAuthenticationSystemView;
import cz.sollania.portaro.commons.object.ChainingStringProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.phonenumber.PhoneNumberValidator;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordFieldEditor;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsSaveCommand;
import cz.sollania.portaro.web.exception.AddableExceptionResponseLogger;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.beans.ConstructorProperties;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.web.client.RestOperations;

/**
 * Lombok builds the constructor from the final fields in declaration order, and the
 * ConstructorProperties names are matched to parameters by position. Adding, removing or
 * reordering a field therefore needs the same change in this name list.
 */
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"executorService", "authenticationHolder", "portaroUserProvider", "userLoader", "currentDepartmentWebResolver", "compositeUserAuthenticationAuthenticationResolver", "exceptionResponseLogger", "userSearchLoader", "representableUserLoader", "settingLoader", "rest", "notCriticalDetailedAuthoritySearchSqlLoader", "userEditationFactory", "supplierAuthorityFondProvider", "userRelationsSaver", "userRelationLoader", "serverUrlConfiguration", "recordEditationFactory", "recordFieldEditor", "authenticationEventSavingTypes", "phoneNumberValidator", "authSystemViewsListDepartmentedProvider", "publicContextPath"})))
@Configuration
public class EzakAuthConfig {

    @NonNull private final ExecutorService executorService;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final Provider<@NonNull User> portaroUserProvider;
    @NonNull private final UserLoader userLoader;
    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    @NonNull private final AddableExceptionResponseLogger exceptionResponseLogger;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final RepresentableUserLoader representableUserLoader;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final RestOperations rest;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, cz.sollania.portaro.record.Record> notCriticalDetailedAuthoritySearchSqlLoader;
    @NonNull private final UserEditationFactory userEditationFactory;
    @NonNull private final Provider<@Nullable Fond> supplierAuthorityFondProvider;
    @NonNull private final Saver<UserRelationsSaveCommand, ?> userRelationsSaver;
    @NonNull private final UserRelationLoader userRelationLoader;
    @NonNull private final ServerUrlConfiguration serverUrlConfiguration;
    @NonNull private final RecordEditationFactory recordEditationFactory;
    @NonNull private final RecordFieldEditor recordFieldEditor;
    // This list is mutated: registerAuthenticationResolvers adds the EZAK success type to it, so
    // the injected list must support add.
    @NonNull private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    @NonNull private final PhoneNumberValidator phoneNumberValidator;
    @NonNull private final AuthenticationSystemViewProvider authSystemViewsListDepartmentedProvider;
    @NonNull private final Provider<@NonNull String> publicContextPath;

    // The returned customizer only adds the filter; the filter is built here, once per call, from
    // the fields of this configuration.
    @Bean
    public Consumer<HttpSecurity> ezakAuthenticationHttpSecurityConfigurer() {
        return http -> http
                .addFilterAfter(ezakAuthenticationFilter(), AnonymousAuthenticationFilter.class);
    }

    //Filter na URL, pro ktere je aktivovan
    private SSOAuthenticationFilter<EzakAuthenticationRequest, AuthoritiedSuccessAuthentication> ezakAuthenticationFilter() {
        // "redirect" matches the query parameter in the login view URL registered in
        // registerProviders. The system URL comes from the root setting, not the current
        // department's.
        final SsoConsumer<EzakAuthenticationRequest> consumer = new EzakSsoConsumer(
                rest,
                settingLoader.getOnRootProvider(EzakAuthSettingKeys.EZAK_SYSTEM_URL).throwingWhenNull(),
                "redirect",
                serverUrlConfiguration,
                currentDepartmentWebResolver
        );
        // Uses the target taken from the clienturl parameter only when isLocalUrl accepts it; any
        // other value, including a missing one, falls back to the handler's default target URL.
        final SimpleUrlAuthenticationSuccessHandler successHandler = new SimpleUrlAuthenticationSuccessHandler() {
            @Override
            protected String determineTargetUrl(HttpServletRequest request, HttpServletResponse response) {
                String targetUrl = super.determineTargetUrl(request, response);
                return isLocalUrl(request, targetUrl) ? targetUrl : getDefaultTargetUrl();
            }
        };
        successHandler.setTargetUrlParameter("clienturl"); //Jmeno URL parametru s adresou, na kterou se ma po uspesnem prihlaseni presmerovat
        // The filter runs only when both matchers agree: the current department has EZAK_ENABLED
        // set, and the request path matches AUTH_PATH.
        return new SSOAuthenticationFilter<>(
                new AndRequestMatcher(
                        new BooleanContextualProvidedRequestMatcher(currentDepartmentWebResolver, settingLoader.getDepartmentedProvider(EzakAuthSettingKeys.EZAK_ENABLED)),
                        PathPatternRequestMatcher.withDefaults().matcher(EzakAuthConstants.AUTH_PATH)),
                consumer,
                ezakAuthenticator(),
                successHandler,
                authenticationHolder,
                new WebAuthenticationDetailsSource()
                );
    }

    private static boolean isLocalUrl(HttpServletRequest request, String url) {
        if (url == null) {
            return false;
        }
        try {
            URI uri = new URI(url);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            String scheme = uri.getScheme();
            return scheme != null
                    && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            return false;
        }
    }

    // Layers the authenticators in a fixed order. EzakAuthenticator does the actual work,
    // RepresentableUserSwitchingAuthenticator wraps it, and the ConditionalAuthenticator outermost
    // checks the department's EZAK_ENABLED setting before anything inside it runs. This repeats
    // the enabled check that the filter's request matcher already makes.
    private Authenticator<EzakAuthenticationRequest, AuthoritiedSuccessAuthentication> ezakAuthenticator() {
        Authenticator<EzakAuthenticationRequest, ? extends AuthoritiedSuccessAuthentication> pure = new EzakAuthenticator(
                userSearchLoader,
                userRelationLoader,
                notCriticalDetailedAuthoritySearchSqlLoader,
                userRelationsSaver,
                userEditationFactory,
                recordEditationFactory,
                recordFieldEditor,
                supplierAuthorityFondProvider.throwingWhenNull(),
                new SideThreadAuthenticationIsolator(authenticationHolder, portaroUserProvider, executorService),
                phoneNumberValidator
        );
        RepresentableUserSwitchingAuthenticator<EzakAuthenticationRequest> userSwitchingAuthenticator = new RepresentableUserSwitchingAuthenticator<>(pure, representableUserLoader, userLoader);
        // The Boolean setting value is used directly as the enabled flag through the identity
        // function, and "EZAK auth" names the feature in the asserter.
        ConditionalAuthenticator<EzakAuthenticationRequest, AuthoritiedSuccessAuthentication> activatedDepartmentedGuardedByHedgehog = new ConditionalAuthenticator<>(
                settingLoader.getDepartmentedProvider(EzakAuthSettingKeys.EZAK_ENABLED).toEnabledAsserter(x -> x, "EZAK auth", null),
                userSwitchingAuthenticator
        );
        return activatedDepartmentedGuardedByHedgehog;
    }

    // Runs only after ApplicationReadyEvent, so EZAK authentications cannot be resolved to a user,
    // authorities or authenticity before startup completes. Every EzakSuccessAuthentication is
    // given the same authenticity level regardless of its content.
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(EzakSuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(EzakSuccessAuthentication.class, a -> a.getAuthorities())
                .withAuthenticityResolverOf(EzakSuccessAuthentication.class, a -> Authenticity.ONE_CONFIDENTAL_FACTOR_OR_BETTER)
        ;
        // Adding the type here makes EZAK logins part of the authentication event saving handled
        // by the code that owns this list.
        authenticationEventSavingTypes.add(EzakSuccessAuthentication.class);

        // Registers EzakErrorStatusResponseException with the exception response logger as an
        // error.
        exceptionResponseLogger.withError(EzakErrorStatusResponseException.class);
    }

    // Adds the "ezak" login view, with the department's EZAK_ENABLED lookup passed as the
    // condition. The view is marked not to appear in the main login. Its URL is the public context
    // path followed by AUTH_PATH and the redirect placeholder; with a context path of "/portaro"
    // that gives "/portaro/login/ezak/login?redirect={currentUrl}".
    @EventListener(ApplicationReadyEvent.class)
    public void registerProviders() {
        authSystemViewsListDepartmentedProvider.ifAdd(settingLoader.getDepartmentedProvider(EzakAuthSettingKeys.EZAK_ENABLED)::getOn, new LoginPageRedirectingAuthenticationSystemView(
                "ezak",
                ChainingStringProvider.ofFixedSuffix(publicContextPath, EzakAuthConstants.AUTH_PATH + "?redirect={currentUrl}")
        ).notShowInMainLogin(), 800);
    }

}
