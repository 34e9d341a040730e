/*
 * Wires single sign-on login through an external system into the Spring Security filter chain. A
 * filter placed after the anonymous filter takes only requests to /login/ezak/login in departments
 * whose enabled setting is true. It passes them to an SSO consumer that talks to the configured
 * system URL over REST, then authenticates the result through a chain of wrapped authenticators.
 * Once the application is ready, it registers how the resulting success authentications expose
 * their user, authorities and authenticity, marks them for event saving, and registers the error
 * exception with the response logger.
 */
package cz.sollania.portaro.auth.ezak;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.ConditionalAuthenticator;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.department.BooleanContextualProvidedRequestMatcher;
import cz.sollania.portaro.auth.external.SSOAuthenticationFilter;
import cz.sollania.portaro.auth.external.SsoConsumer;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.switchuser.RepresentableUserSwitchingAuthenticator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.authority.RichAuthority;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserLoader;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.relation.RepresentableUserLoader;
import cz.sollania.portaro.user.relation.UserRelationLoader;
import cz.sollania.portaro.user.relation.UserRelationsSaveRequest;
import cz.sollania.portaro.web.exception.AddableExceptionResponseLogger;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.client.RestOperations;

@Configuration
@AllArgsConstructor(onConstructor_ = @ConstructorProperties({"authenticationHolder", "userLoader", "currentDepartmentWebResolver", "compositeUserAuthenticationAuthenticationResolver", "exceptionResponseLogger", "userSearchLoader", "representableUserLoader", "settingLoader", "rest", "authoritySearchSqlLoader", "userEditationFactory", "supplierAuthorityFondProvider", "userRelationsSaver", "userRelationLoader", "serverUrlConfiguration", "recordEditationFactory", "authenticationEventSavingTypes"}))
public class EzakAuthConfig {

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final UserLoader userLoader;
    
    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;
    
    @NonNull
    private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    
    @NonNull
    private final AddableExceptionResponseLogger exceptionResponseLogger;
    
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

    @NonNull
    private final RepresentableUserLoader representableUserLoader;

    @NonNull
    private final SettingLoader settingLoader;

    @NonNull
    private final RestOperations rest;

    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, RichAuthority> authoritySearchSqlLoader;

    @NonNull
    private final UserEditationFactory userEditationFactory;

    @NonNull
    private final Provider<Fond> supplierAuthorityFondProvider;

    @NonNull
    private final Saver<UserRelationsSaveRequest> userRelationsSaver;

    @NonNull
    private final UserRelationLoader userRelationLoader;

    @NonNull
    private final ServerUrlConfiguration serverUrlConfiguration;

    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    // Startup code adds to this list, so the injected list must be modifiable; an immutable list
    // would throw UnsupportedOperationException.
    @NonNull
    private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;

    // The returned consumer does nothing until it is applied to an HttpSecurity. Each time it is
    // applied, it builds a fresh filter and authenticator chain and places that filter after
    // AnonymousAuthenticationFilter.
    @Bean
    public Consumer<HttpSecurity> ezakAuthenticationHttpSecurityConfigurer() {
        return http -> http
                .addFilterAfter(
                    ezakAuthenticationFilter(),
                    AnonymousAuthenticationFilter.class
                );
    }

    // This is a plain private method, not a bean, so every call creates new filter, consumer and
    // authenticator instances instead of sharing a singleton.
    private SSOAuthenticationFilter<EzakAuthenticationRequest,AuthoritiedSuccessAuthentication> ezakAuthenticationFilter() {
        // The system URL comes from the root-level setting rather than a per-department one, and
        // it is wrapped so that a missing value causes an exception rather than a null.
        SsoConsumer<EzakAuthenticationRequest> consumer = new EzakSsoConsumer(rest, settingLoader.getOnRootProvider(EzakAuthSettingKeys.EZAK_SYSTEM_URL)
            .throwingWhenNull (), "redirect", serverUrlConfiguration, currentDepartmentWebResolver);
        SimpleUrlAuthenticationSuccessHandler successHandler = new SimpleUrlAuthenticationSuccessHandler();
        // After success, the redirect goes to the URL in the request's clienturl parameter when
        // present; otherwise Spring's default target URL is used.
        successHandler.setTargetUrlParameter("clienturl");
        // Both matchers must pass: the current department must have the enabled setting true, and
        // the path must equal /login/ezak/login.
        return new SSOAuthenticationFilter<>(
                new AndRequestMatcher(
                    new BooleanContextualProvidedRequestMatcher(currentDepartmentWebResolver, settingLoader.getDepartmentedProvider(EzakAuthSettingKeys.EZAK_ENABLED)),
                    new AntPathRequestMatcher("/login/ezak/login")
                ),
                consumer,
                ezakAuthenticator(),
                successHandler,
                authenticationHolder,
                new WebAuthenticationDetailsSource()
        );
    }

    private Authenticator<EzakAuthenticationRequest,AuthoritiedSuccessAuthentication> ezakAuthenticator() {
        EzakAuthenticator pure = new EzakAuthenticator(userSearchLoader, userRelationLoader, authoritySearchSqlLoader,  userRelationsSaver, userEditationFactory, recordEditationFactory, supplierAuthorityFondProvider, authenticationHolder, authenticationHolder);
        // The pure authenticator is wrapped for representable-user switching, which receives both
        // user loaders.
        RepresentableUserSwitchingAuthenticator<EzakAuthenticationRequest> userSwitchingAuthenticator = new RepresentableUserSwitchingAuthenticator<>(pure, representableUserLoader, userLoader);
        // The outermost layer checks the departmental enabled setting again, using the Boolean
        // value directly as the enabled flag. The authenticator is guarded even when it is reached
        // without the filter's matcher.
        return new ConditionalAuthenticator<>(settingLoader.getDepartmentedProvider(EzakAuthSettingKeys.EZAK_ENABLED).toEnabledAsserter(v -> v), userSwitchingAuthenticator);
    }

    // Runs only after the whole context has started, so the shared resolver, list and logger beans
    // already exist when they are extended here.
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        // The three resolvers are chained onto the shared composite resolver and keyed by the
        // success class. Authenticity is a fixed constant for every such authentication, whatever
        // it contains.
        compositeUserAuthenticationAuthenticationResolver
            .withAuthenticatedUserResolverOf(EzakSuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
            .withAdditionalAuthoritiesResolverOf(EzakSuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
            .withAuthenticityResolverOf(EzakSuccessAuthentication.class, a -> Authenticity.ONE_CONFIDENTAL_FACTOR_OR_BETTER);
        // Authentications of this type are added to the shared list of types whose success events
        // are saved.
        authenticationEventSavingTypes.add(EzakSuccessAuthentication.class);
        // Registers the error-status exception type with the shared exception response logger.
        exceptionResponseLogger.withError(EzakErrorStatusResponseException.class);
    }
    
}
