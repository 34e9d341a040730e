/*
 * Builds an impersonation filter and adds it to Spring Security's chain right after the anonymous
 * filter. Requests on one fixed path start the switch to a target user, whose id comes from a
 * request parameter, and requests on another path end it. While building the filter, the code also
 * tells the shared composite resolver how to read a SwitchedSuccessAuthentication: its
 * authenticated user, active user, extra authorities and authenticity. It then adds that class to
 * the shared list of authentication types whose events are saved.
 */
package cz.sollania.portaro.auth.switchuser;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.AuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.authentication.AuthenticationFailureHandler;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;

/**
 * Lombok builds the constructor from the final fields in declaration order, and these names follow
 * that same order so that name-based binding maps each argument to its field.
 */
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"currentDepartmentWebResolver", "authenticationHolder", "securityManager",
                                                               "failureHandler", "redirectParameterSearchingSuccessHandler",
                                                               "stringIdUserLoader", "applicationEventPublisher",
                                                               "compositeUserAuthenticationAuthenticationResolver", "authenticationEventSavingTypes"
                                                                 })
)
@Configuration
public class SwitchuserAuthConfig {
    // Matched as a path pattern: a request here starts impersonation, while the exit path below
    // restores the previous authentication.
    private static final String SWITCH_USER_AUTH_ENTER_PATH = "/login/impersonate";
    private static final String SWITCH_USER_AUTH_EXIT_PATH = "/logout/impersonate";
    // The value is a String id, which the filter resolves to a User through stringIdUserLoader.
    private static final String SWITCH_USER_AUTH_USER_ID_PARAMETER = "user";

    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;

    @NonNull
    private final AuthenticationHolder authenticationHolder;

    @NonNull
    private final cz.sollania.portaro.security.SecurityManager securityManager;

    @NonNull
    private final AuthenticationFailureHandler failureHandler;

    @NonNull
    private final AuthenticationSuccessHandler redirectParameterSearchingSuccessHandler;

    @NonNull
    private final ByIdLoadable<User, String> stringIdUserLoader;

    @NonNull
    private final ApplicationEventPublisher applicationEventPublisher;

    @NonNull
    private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;

    @NonNull
    private final List<Class<? extends AuthoritiedSuccessAuthentication>> authenticationEventSavingTypes;

    @Bean
    public Consumer<HttpSecurity> switchuserAuthHttpSecurityConfigurer() {
        // Each time this consumer is applied, it builds a fresh filter and repeats the resolver
        // and list registrations. The filter is placed after the anonymous filter, so any earlier
        // authentication, including an anonymous one, is already in place when it runs.
        return http -> http.addFilterAfter(switchUserFilter(), AnonymousAuthenticationFilter.class);
    }

    private SwitchUserFilter switchUserFilter() {
        SwitchUserFilter f = new SwitchUserFilter(
                stringIdUserLoader,
                SWITCH_USER_AUTH_USER_ID_PARAMETER,
                PathPatternRequestMatcher.withDefaults().matcher(SWITCH_USER_AUTH_ENTER_PATH),
                PathPatternRequestMatcher.withDefaults().matcher(SWITCH_USER_AUTH_EXIT_PATH),
                new SwitchedUserAuthenticator(authenticationHolder, securityManager),
                currentDepartmentWebResolver,
                authenticationHolder,
                redirectParameterSearchingSuccessHandler,
                failureHandler,
                applicationEventPublisher,
                compositeUserAuthenticationAuthenticationResolver
        );
        // The authenticated user is taken from the previous authentication, meaning the one who
        // started the switch, while the active user is the switched-to user. The token's own
        // authorities are added on top.
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(SwitchedSuccessAuthentication.class,
                        auth -> auth.getPreviousAuthentication().getAuthenticatedUser()
                )
                .withActiveUserResolverOf(SwitchedSuccessAuthentication.class,
                        GenericAuthoritiedSuccessAuthentication::getActiveUser
                )
                .withAdditionalAuthoritiesResolverOf(SwitchedSuccessAuthentication.class,
                        AbstractAuthenticationToken::getAuthorities
                )
                .withStandaloneAuthoritiesAuthClass(SwitchedSuccessAuthentication.class)
                .withAuthenticityResolverOf(SwitchedSuccessAuthentication.class,
                        auth -> {
                            // A switch made at the sign-in (RepresentableUserSwitchingAuthenticator, a representer without roles of his own
                            // acting for the one user he represents) keeps as previous a sign-in that was never held, so the holder resolves
                            // its authenticity here.
                            authenticationHolder.resolveAuthenticities(auth.getPreviousAuthentication());
                            // The switched authentication reports the authenticity of the previous
                            // one, read only after the holder has resolved it, so a never-held
                            // previous sign-in still gets a value.
                            return auth.getPreviousAuthentication().getAuthenticity();
                        }
                );
        // Nothing checks for duplicates, so each extra call to switchUserFilter adds this class to
        // the list again.
        authenticationEventSavingTypes.add(SwitchedSuccessAuthentication.class);
        return f;
    }
}
