/*
 * Wires User-Agent authentication into Spring Security. A filter placed after the anonymous filter
 * reads the User-Agent header and keeps it only if a matcher built from all registrations accepts
 * it. It then turns the value into an authentication request and hands it, with the current
 * department, to an authenticator built from the same registrations. Once the application is
 * ready, the composite resolver is taught how to read the user, authorities and authenticity from
 * the resulting successful authentication.
 */
package cz.sollania.portaro.auth.useragent;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.GenericAuthenticationFilter;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.HttpHeaderTokenFinder;
import cz.sollania.portaro.auth.process.TokenAuthenticationRequestFinder;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.web.bot.DisjunctionUserAgentMatcher;

import jakarta.servlet.Filter;

import java.util.List;
import java.util.function.Consumer;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;

@Configuration
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class UserAgentAuthConfig {

    /**
     * The same list feeds both the header pre-filter and the authenticator, so adding a
     * registration bean enables it in both places.
     */
    @NonNull
    List<EvidedUserUserAgentRegistration> evidedUserBotUserAgentRegistrations;

    @NonNull
    WebResolver<Department> currentDepartmentWebResolver;

    @NonNull
    CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;

    @NonNull
    AuthenticationHolder authenticationHolder;

    @Bean
    public Consumer<HttpSecurity> userAgentAuthenticationHttpSecurityConfigurer() {
        // The user-agent filter is created anew each time this consumer is applied and is inserted
        // after AnonymousAuthenticationFilter in that chain.
        return http -> http
                .addFilterAfter(userAgentAuthenticationFilter(), AnonymousAuthenticationFilter.class);
    }

    private Filter userAgentAuthenticationFilter() {
        return new GenericAuthenticationFilter(
                userAgentAuthenticationRequestFinder(),
                currentDepartmentWebResolver,
                userAgentAuthenticator(),
                authenticationHolder
        );
    }

    private TokenAuthenticationRequestFinder<String, UserAgentAuthenticationRequest> userAgentAuthenticationRequestFinder() {
        // The registrations are combined into one disjunctive matcher, so a header value passes
        // the finder if any single registration matches it.
        return new TokenAuthenticationRequestFinder<>(
                new FilteredUserAgentFinder(
                        new HttpHeaderTokenFinder("User-Agent"),
                        new DisjunctionUserAgentMatcher(evidedUserBotUserAgentRegistrations)
                ),
                new UserAgentAuthenticationRequestFactory()
        );
    }

    private UserAgentAuthenticator userAgentAuthenticator() {
        return new UserAgentAuthenticator(evidedUserBotUserAgentRegistrations);
    }

    /**
     * Runs on ApplicationReadyEvent, after startup completes. Each chained call registers a
     * function keyed by UserAgentSuccessAuthentication.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(UserAgentSuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(UserAgentSuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(UserAgentSuccessAuthentication.class, auth -> Authenticity.ONE_PUBLIC_FACTOR)
        ;
    }

}
