/*
 * Wires User-Agent authentication into Spring Security. The User-Agent header is read and kept
 * only if some registration matches. It is then turned into a request for the current department
 * and passed to an authenticator that maps it to the matching registration's user. One
 * registration list feeds both the header filter and the authenticator, so a header that passes
 * the filter also finds a registration there. Once the application is ready, the composite
 * resolver is told how to read this authentication type.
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
import cz.sollania.portaro.matcher.OrMatcher;

import jakarta.servlet.Filter;

import java.util.List;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpHeaders;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;

@Configuration
@AllArgsConstructor
public class UserAgentAuthConfig {
    @NonNull
    private final List<EvidedUserUserAgentRegistration> evidedUserBotUserAgentRegistrations;
    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull
    private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    @NonNull
    private final AuthenticationHolder authenticationHolder;

    /**
     * Each time the consumer is applied, it builds a new filter and places it after the anonymous
     * filter in the chain.
     */
    @Bean
    public Consumer<HttpSecurity> userAgentAuthHttpSecurityConfigurer() {
        return http -> http.addFilterAfter(userAgentAuthenticationFilter(), AnonymousAuthenticationFilter.class);
    }

    private Filter userAgentAuthenticationFilter() {
        return new GenericAuthenticationFilter(userAgentAuthenticationRequestFinder(),
                currentDepartmentWebResolver,
                userAgentAuthenticator(),
                authenticationHolder);
    }

    private TokenAuthenticationRequestFinder<String, UserAgentAuthenticationRequest> userAgentAuthenticationRequestFinder() {
        // only user agents matching some registration are passed on as tokens
        return new TokenAuthenticationRequestFinder<>(
                new FilteredUserAgentFinder(
                        new HttpHeaderTokenFinder(HttpHeaders.USER_AGENT),
                        new OrMatcher(evidedUserBotUserAgentRegistrations)
                ),
                new UserAgentAuthenticationRequestFactory()
        );
    }

    /**
     * List order matters here: when several registrations match one user agent, the earliest one
     * in the list picks the user.
     */
    private UserAgentAuthenticator userAgentAuthenticator() {
        return new UserAgentAuthenticator(evidedUserBotUserAgentRegistrations);
    }

    /**
     * Runs on the ready event, after all beans exist. It tells the composite resolver to take the
     * active user and the token's authorities from a User-Agent authentication. It also rates that
     * authentication as one public factor in every case.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(UserAgentSuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(UserAgentSuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(UserAgentSuccessAuthentication.class, auth -> Authenticity.ONE_PUBLIC_FACTOR);
    }
}
