package cz.sollania.portaro.config;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.ConditionalAuthenticator;
import cz.sollania.portaro.auth.OnlyThrowingAccessDeniedHandler;
import cz.sollania.portaro.auth.anonym.AnonymAuthConfig;
import cz.sollania.portaro.auth.bankid.BankIDAuthConfig;
import cz.sollania.portaro.auth.bankid.notify.BankIDNotifyConfig;
import cz.sollania.portaro.auth.cas.CasAuthSettingKeys;
import cz.sollania.portaro.auth.cas.CasAuthenticationRequest;
import cz.sollania.portaro.auth.cas.CasAuthenticator;
import cz.sollania.portaro.auth.cas.CasLogouter;
import cz.sollania.portaro.auth.cas.CasSsoConsumer;
import cz.sollania.portaro.auth.cas.CasSuccessAuthentication;
import cz.sollania.portaro.auth.cas.TicketValidatorProtocolResolver;
import cz.sollania.portaro.auth.credreg.CredentialsRegistrationAuthConfig;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.department.BooleanContextualProvidedRequestMatcher;
import cz.sollania.portaro.auth.external.SSOAuthenticationFilter;
import cz.sollania.portaro.auth.external.SsoConsumer;
import cz.sollania.portaro.auth.ezak.EzakAuthConfig;
import cz.sollania.portaro.auth.httpbasic.HttpbasicAuthConfig;
import cz.sollania.portaro.auth.ldap.LdapAuthConfig;
import cz.sollania.portaro.auth.logout.LogoutController;
import cz.sollania.portaro.auth.mojeid.MojeIDAuthConfig;
import cz.sollania.portaro.auth.multifactor.MultifactorAuthConfig;
import cz.sollania.portaro.auth.oauth2.authorizationcode.OAuth2AuthorizationCodeAuthConfig;
import cz.sollania.portaro.auth.oauth2.authorizationserver.OAuth2AuthorizationServerConfig;
import cz.sollania.portaro.auth.oauth2.jwt.JwtAuthConfig;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.saml2.idp.Saml2IdentityProviderConfig;
import cz.sollania.portaro.auth.saml2.sp.Saml2ServiceProviderConfig;
import cz.sollania.portaro.auth.sidechannel.SideChannelAuthConfig;
import cz.sollania.portaro.auth.stringpair.StringpairAuthConfig;
import cz.sollania.portaro.auth.switchuser.SwitchuserAuthConfig;
import cz.sollania.portaro.auth.token.PairingAuthConfig;
import cz.sollania.portaro.auth.token.TokenAuthConfig;
import cz.sollania.portaro.auth.useragent.UserAgentAuthConfig;
import cz.sollania.portaro.auth.view.AuthenticationSystemViewProvider;
import cz.sollania.portaro.auth.view.LoginPageRedirectingAuthenticationSystemView;
import cz.sollania.portaro.commons.barcode.BarCodeValidator;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.ChainingStringProvider;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.security.FileSecurityActions;
import cz.sollania.portaro.file.SecuredFileDataStreamer;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.logging.TraceIdRepository;
import cz.sollania.portaro.logging.TraceIdServletFilter;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.security.PermissionFactory;
import cz.sollania.portaro.security.PermissionRegistry;
import cz.sollania.portaro.security.PermissionResolver;
import cz.sollania.portaro.security.PermissionResult;
import cz.sollania.portaro.setting.CoreSettingKeys;
import cz.sollania.portaro.setting.SettingLoader;
import cz.sollania.portaro.user.ConfigurableUserByContextualIdentifierLoader;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;
import cz.sollania.portaro.user.sec.SecurityActions;
import cz.sollania.portaro.web.UrlWebResolver;
import cz.sollania.portaro.web.exception.ExceptionCatchingServletFilter;
import cz.sollania.portaro.web.exception.ExceptionResponseLogger;
import cz.sollania.portaro.web.log.MemoryIncreaseLoggingFilter;
import cz.sollania.portaro.web.log.RequestStartLoggingFilter;
import cz.sollania.portaro.web.log.ResponseTimeLoggingFilter;
import cz.sollania.portaro.web.page.ExceptionModelAndViewResolver;
import cz.sollania.portaro.web.server.ServerUrlConfiguration;
import cz.sollania.portaro.web.url.EnforcingHttpsFilter;
import cz.sollania.portaro.web.url.TrailingSlashRedirectingFilter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.beans.ConstructorProperties;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.apereo.cas.client.validation.TicketValidator;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.AuthenticationTrustResolver;
import org.springframework.security.config.Customizer;
import org.springframework.security.config.annotation.ObjectPostProcessor;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configurers.AbstractHttpConfigurer;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.access.ExceptionTranslationFilter;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationSuccessHandler;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;
import org.springframework.security.web.context.SecurityContextHolderFilter;
import org.springframework.security.web.context.SecurityContextRepository;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;
import org.springframework.security.web.util.matcher.AndRequestMatcher;
import org.springframework.security.web.util.matcher.NegatedRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestHeaderRequestMatcher;
import org.springframework.web.filter.CharacterEncodingFilter;
import org.springframework.web.filter.ForwardedHeaderFilter;

@Configuration
@Import({AnonymAuthConfig.class, BankIDAuthConfig.class, BankIDNotifyConfig.class, CredentialsRegistrationAuthConfig.class, EzakAuthConfig.class, HttpbasicAuthConfig.class, LdapAuthConfig.class, MultifactorAuthConfig.class, OAuth2AuthorizationCodeAuthConfig.class, OAuth2AuthorizationServerConfig.class, MojeIDAuthConfig.class, PairingAuthConfig.class, JwtAuthConfig.class, Saml2IdentityProviderConfig.class, Saml2ServiceProviderConfig.class, SideChannelAuthConfig.class, StringpairAuthConfig.class, SwitchuserAuthConfig.class, TokenAuthConfig.class, UserAgentAuthConfig.class})
@EnableWebSecurity(debug = false)
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"publicContextPath", "rootServerUrlProvider", "traceIdRepository", "userSearchLoader", "userBarCodeValidatorProvider", "departmentAccessor", "settingLoader", "currentDepartmentWebResolver", "currentDepartmentProvider", "authenticationHolder", "permissionRegistry", "permissionFactory", "securityManager", "trustResolver", "securityContextRepository", "logoutController", "stringIdUserLoader", "serverUrlConfiguration", "exceptionResponseLogger", "exceptionModelAndViewResolver", "serverUrlWebResolver", "fileDataStreamer", "fileTextDataStreamer", "identifiedFileLoader", "anonymAuthHttpSecurityConfigurer", "jwtAuthHttpSecurityConfigurer", "ezakAuthenticationHttpSecurityConfigurer", "oauth2AuthorizationCodeAuthHttpSecurityConfigurer", "saml2ServiceProviderHttpSecurityConfigurer", "httpbasicAuthHttpSecurityConfigurer", "tokenAuthHttpSecurityConfigurer", "userAgentAuthHttpSecurityConfigurer", "switchuserAuthHttpSecurityConfigurer", "compositeUserAuthenticationAuthenticationResolver", "authenticationEventSavingTypes", "authSystemViewsListDepartmentedProvider"}))
public class SecurityConfig {

    public static final String ADMIN = "ADMIN";
    public static final String ACTUATOR = "ACTUATOR";
    public static final String LIBRARIAN = "LIBRARIAN";
    public static final String SERVICEMAN = "SERVICEMAN";

    @NonNull private final Provider<@NonNull String> publicContextPath;
    @NonNull private final Provider<@NullableNotBlank String> rootServerUrlProvider;
    @NonNull private final TraceIdRepository traceIdRepository;
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull private final ContextualProvider<Department, @NonNull BarCodeValidator> userBarCodeValidatorProvider;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;
    @NonNull private final SettingLoader settingLoader;
    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final Provider<Department> currentDepartmentProvider;
    @NonNull private final AuthenticationHolder authenticationHolder;
    @NonNull private final PermissionRegistry permissionRegistry;
    @NonNull private final PermissionFactory permissionFactory;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;
    @NonNull private final AuthenticationTrustResolver trustResolver;
    @NonNull private final SecurityContextRepository securityContextRepository;
    @NonNull private final LogoutController logoutController;
    @NonNull private final ByIdLoadable<User, String> stringIdUserLoader;
    @NonNull private final ServerUrlConfiguration serverUrlConfiguration;
    @NonNull private final ExceptionResponseLogger exceptionResponseLogger;
    @NonNull private final ExceptionModelAndViewResolver exceptionModelAndViewResolver;
    @NonNull private final UrlWebResolver serverUrlWebResolver;
    @NonNull private final FileDataStreamer fileDataStreamer;
    @NonNull private final FileDataStreamer fileTextDataStreamer;
    @NonNull private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull private final Consumer<HttpSecurity> anonymAuthHttpSecurityConfigurer;
    @NonNull private final Consumer<HttpSecurity> jwtAuthHttpSecurityConfigurer;
    @NonNull private final Consumer<HttpSecurity> ezakAuthenticationHttpSecurityConfigurer;
    @NonNull private final Consumer<HttpSecurity> oauth2AuthorizationCodeAuthHttpSecurityConfigurer;
    @NonNull private final Consumer<HttpSecurity> saml2ServiceProviderHttpSecurityConfigurer;
    @NonNull private final Consumer<HttpSecurity> httpbasicAuthHttpSecurityConfigurer;
    @NonNull private final Consumer<HttpSecurity> tokenAuthHttpSecurityConfigurer;
    @NonNull private final Consumer<HttpSecurity> userAgentAuthHttpSecurityConfigurer;
    @NonNull private final Consumer<HttpSecurity> switchuserAuthHttpSecurityConfigurer;
    @NonNull private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    @NonNull private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;
    @NonNull private final AuthenticationSystemViewProvider authSystemViewsListDepartmentedProvider;

    @Bean
    public SecurityFilterChain filterChain(HttpSecurity http) throws java.lang.Exception {
        http.setSharedObject(SecurityContextRepository.class, securityContextRepository);
        // sign-ins (AuthenticationHolder) go into the holder only: the context is saved to the session at the end of the request
        http.securityContext(conf -> conf.requireExplicitSave(false));

        http.authenticationManager(authentication -> {
            throw new AuthenticationServiceException("Cannot use default authentication manager to authenticate %s".formatted(authentication));
        });

        http
                .headers(conf -> {
                    conf.frameOptions(frameConf -> {
                        if (settingLoader.<Boolean>getOnRootProvider(CoreSettingKeys.HTML_FRAME_EMBEDDING_ALLOWED).get()) {
                            frameConf.disable();
                        } else {
                            frameConf.sameOrigin();
                        }
                    });
                    conf.contentTypeOptions(Customizer.withDefaults());
                    conf.cacheControl(cacheConf -> {
                        cacheConf.disable();
                    });
                })
                .csrf(AbstractHttpConfigurer::disable)
                .formLogin(AbstractHttpConfigurer::disable)
                .httpBasic(AbstractHttpConfigurer::disable)
                .anonymous(AbstractHttpConfigurer::disable)
                .oauth2Login(AbstractHttpConfigurer::disable)
                .saml2Login(AbstractHttpConfigurer::disable)
                .logout(AbstractHttpConfigurer::disable);
        http
                .addFilterBefore(new TraceIdServletFilter(traceIdRepository), SecurityContextHolderFilter.class)
                .addFilterAfter(new RequestStartLoggingFilter(), TraceIdServletFilter.class)
                .addFilterAfter(new ResponseTimeLoggingFilter(), RequestStartLoggingFilter.class)
                .addFilterAfter(new MemoryIncreaseLoggingFilter(), ResponseTimeLoggingFilter.class)
                .addFilterAfter(new CharacterEncodingFilter(StandardCharsets.UTF_8.name(), true, true), MemoryIncreaseLoggingFilter.class)
                .addFilterAfter(new ExceptionCatchingServletFilter(exceptionResponseLogger, exceptionModelAndViewResolver), CharacterEncodingFilter.class)
                .addFilterAfter(new ForwardedHeaderFilter(), SecurityContextHolderFilter.class)
                .addFilterAfter(new TrailingSlashRedirectingFilter(
                        new NegatedRequestMatcher(new OrRequestMatcher(
                            new RequestHeaderRequestMatcher("X-Portaro-Skip-Trailing-Slash-Redirect"),
                            // the directory pages WebMvcConfig redirects "/db" and "/appserver/manager" to
                            PathPatternRequestMatcher.withDefaults().matcher("/db/"),
                            PathPatternRequestMatcher.withDefaults().matcher("/appserver/manager/")
                        )),
                        publicContextPath,
                        rootServerUrlProvider
                ), ForwardedHeaderFilter.class)
                .addFilterAfter(new EnforcingHttpsFilter(
                        new NegatedRequestMatcher(
                                new OrRequestMatcher(
                                        new RequestHeaderRequestMatcher("X-Portaro-Skip-Https-Redirect"),
                                        PathPatternRequestMatcher.withDefaults().matcher("/.well-known/acme-challenge/**")
                                )
                        ),
                        serverUrlConfiguration,
                        serverUrlWebResolver
                ), TrailingSlashRedirectingFilter.class)
                .exceptionHandling(c -> {
                    c.accessDeniedHandler(new OnlyThrowingAccessDeniedHandler());
                    c.withObjectPostProcessor(new ObjectPostProcessor<ExceptionTranslationFilter>() {

                        @Override
                        public <O extends ExceptionTranslationFilter> O postProcess(O filter) {
                            filter.setAuthenticationTrustResolver(trustResolver);
                            return filter;
                        }

                    });
                })
                // reader cas
                .addFilterAfter(casAuthenticationFilter(), AnonymousAuthenticationFilter.class)
                .sessionManagement(c -> {
                    c.sessionCreationPolicy(SessionCreationPolicy.IF_REQUIRED);
                    c.sessionFixation().none();
                    c.sessionAuthenticationErrorUrl("/?showLogin=true");
                })
                .authorizeHttpRequests(authConfig -> {
                    authConfig.requestMatchers(
                            PathPatternRequestMatcher.withDefaults().matcher("/actuator/health/**"),
                            PathPatternRequestMatcher.withDefaults().matcher("/actuator/info/**")
                    ).permitAll();
                    authConfig.requestMatchers(
                            PathPatternRequestMatcher.withDefaults().matcher("/actuator/**")
                    ).hasAnyRole(ACTUATOR, ADMIN, SERVICEMAN, LIBRARIAN);
                    authConfig.requestMatchers(
                            PathPatternRequestMatcher.withDefaults().matcher("/appserver/**")
                    ).hasAnyRole(ADMIN, SERVICEMAN);
                    authConfig.requestMatchers(
                            PathPatternRequestMatcher.withDefaults().matcher("/db/**")
                    ).hasAnyRole(ADMIN);
                    authConfig.anyRequest().permitAll();
                });
        anonymAuthHttpSecurityConfigurer.accept(http);
        jwtAuthHttpSecurityConfigurer.accept(http);
        httpbasicAuthHttpSecurityConfigurer.accept(http);
        oauth2AuthorizationCodeAuthHttpSecurityConfigurer.accept(http);
        saml2ServiceProviderHttpSecurityConfigurer.accept(http);
        ezakAuthenticationHttpSecurityConfigurer.accept(http);
        tokenAuthHttpSecurityConfigurer.accept(http);
        userAgentAuthHttpSecurityConfigurer.accept(http);
        switchuserAuthHttpSecurityConfigurer.accept(http);

        return http.build();
    }

    private static final String CAS_AUTH_PATH = "/login/cas";
    private static final String CAS_AUTH_PATH_OLD = "/login/jasig/authenticate";
    private static final String CAS_SERVICE_PARAMETER_NAME = "service";
    private SSOAuthenticationFilter<CasAuthenticationRequest, CasSuccessAuthentication> casAuthenticationFilter() {

        SsoConsumer<CasAuthenticationRequest> consumer = new CasSsoConsumer(
                CAS_SERVICE_PARAMETER_NAME,
                settingLoader.<String>getDepartmentedProvider(CasAuthSettingKeys.CAS_LOGIN_URL).throwingWhenNull().invalidWhen(String::isBlank),
                serverUrlWebResolver,
                CAS_AUTH_PATH,
                "redirect",
                serverUrlConfiguration,
                currentDepartmentWebResolver
        );

        SimpleUrlAuthenticationSuccessHandler successHandler = new SimpleUrlAuthenticationSuccessHandler() {
            @Override
            protected String determineTargetUrl(HttpServletRequest request, HttpServletResponse response, Authentication authentication) {
                String targetUrl = super.determineTargetUrl(request, response, authentication);
                return isSameServerUrl(targetUrl, request) ? targetUrl : getDefaultTargetUrl();
            }
        };
        successHandler.setTargetUrlParameter("redirect");

        return new SSOAuthenticationFilter<>(
            new AndRequestMatcher(
                    new BooleanContextualProvidedRequestMatcher(currentDepartmentWebResolver, settingLoader.getDepartmentedProvider(CasAuthSettingKeys.CAS_ENABLED)),
                    new OrRequestMatcher(
                        PathPatternRequestMatcher.withDefaults().matcher(CAS_AUTH_PATH),
                        PathPatternRequestMatcher.withDefaults().matcher(CAS_AUTH_PATH_OLD)
                )
            ),
            consumer,
            casAuthenticator(),
                successHandler,
                authenticationHolder,
                new WebAuthenticationDetailsSource()
        );
    }

    private static boolean isSameServerUrl(String targetUrl, HttpServletRequest request) {
        if (targetUrl == null || targetUrl.contains("\\")) {
            return false;
        }
        try {
            URI uri = URI.create(targetUrl);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            return uri.getScheme() != null
                    && ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Bean
    public Authenticator<CasAuthenticationRequest, CasSuccessAuthentication> casAuthenticator() {

        Authenticator<CasAuthenticationRequest, CasSuccessAuthentication> casAuthenticator = new CasAuthenticator(
                casTicketValidatorProvider(),
                settingLoader.getDepartmentedProvider(CasAuthSettingKeys.CAS_USER_ASSERTION_ATTRIBUTE),
                userByCasIdentifierLoader()
        );

        ConditionalAuthenticator<CasAuthenticationRequest, CasSuccessAuthentication> conditionalAuthenticator = new ConditionalAuthenticator<>(
                settingLoader
                        .getDepartmentedProvider(CasAuthSettingKeys.CAS_ENABLED)
                        .toEnabledAsserter(enabled -> enabled, "CAS auth", null),
                casAuthenticator
        );

        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(CasSuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(CasSuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(CasSuccessAuthentication.class, auth -> Authenticity.ONE_CONFIDENTAL_FACTOR_OR_BETTER);

        authenticationEventSavingTypes.add(CasSuccessAuthentication.class);

        return conditionalAuthenticator;
    }

    @Bean
    public ContextualProvider<Department, @NonNull TicketValidator> casTicketValidatorProvider() {
        return casSystemUrlProvider().andThenContextual(
                new TicketValidatorProtocolResolver(
                        settingLoader.getDepartmentedProvider(CasAuthSettingKeys.CAS_TICKET_VALIDATOR_PROTOCOL),
                        CAS_SERVICE_PARAMETER_NAME
                )
        );
    }

    @Bean
    public CasLogouter casLogouter() {
        CasLogouter bean = new CasLogouter(
                CAS_SERVICE_PARAMETER_NAME,
                currentDepartmentWebResolver,
                casSystemUrlProvider(),
                serverUrlWebResolver
        );
        logoutController.addLogouter(bean);
        return bean;
    }

    @Bean
    public ContextualProvider<Department, String> casSystemUrlProvider() {
        return settingLoader.<String>getDepartmentedProvider(CasAuthSettingKeys.CAS_SYSTEM_URL).throwingWhenNull();
    }

    @Bean
    public UserByContextualIdentifierLoader<User> userByCasIdentifierLoader() {
        return new ConfigurableUserByContextualIdentifierLoader(
                settingLoader.getDepartmentedProvider(CasAuthSettingKeys.CAS_USER_IDENTIFIER),
                stringIdUserLoader,
                userSearchLoader,
                userBarCodeValidatorProvider,
                departmentAccessor
        );
    }

    @Bean @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public FileDataStreamer securedFileDataStreamer() {
        return new SecuredFileDataStreamer(fileDataStreamer, authenticationHolder, identifiedFileLoader, securityManager, currentDepartmentProvider, FileSecurityActions.FILE_SHOW);
    }

    @Bean @Scope(proxyMode = ScopedProxyMode.INTERFACES)
    public FileDataStreamer securedFileTextDataStreamer() {
        // the text of a file is its content: only for those who may see the file (FILE_SHOW) and export it
        FileDataStreamer exportable = new SecuredFileDataStreamer(fileTextDataStreamer, authenticationHolder, identifiedFileLoader, securityManager, currentDepartmentProvider, FileSecurityActions.FILE_EXPORT);
        return new SecuredFileDataStreamer(exportable, authenticationHolder, identifiedFileLoader, securityManager, currentDepartmentProvider, FileSecurityActions.FILE_SHOW);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerProviders() {

        authSystemViewsListDepartmentedProvider.ifAdd(settingLoader.<Boolean>getDepartmentedProvider(CasAuthSettingKeys.CAS_ENABLED)::getOn,
                new LoginPageRedirectingAuthenticationSystemView("cas", ChainingStringProvider.ofFixedSuffix(publicContextPath, CAS_AUTH_PATH+"?redirect={currentUrl}")),
                300
        );

    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerPermissions() {

        permissionRegistry.add(SecurityActions.AUTH_SWITCH_ACTIVE_USER, PermissionResolver.and(
                permissionFactory.currentEvidedAuthenticActive(),
                permissionFactory.subjectUserIsEvided(),
                (auth, ctx, targetUser) -> !auth.getActiveUser().equals(targetUser) ? PermissionResult.allow() : PermissionResult.pointless(Texts.ofNative("Cannot switch to yourself")),
                PermissionResolver.or(
                        permissionFactory.currentEvidedAuthenticActiveWithAnyOfRoles("ROLE_ADMIN"),
                        (auth, ctx, targetUser) -> auth.getAuthenticatedUser().equals(targetUser) ? PermissionResult.allow() : PermissionResult.forbid(),
                        permissionFactory.canRepresentUser()
                )
        ));

    }

}
