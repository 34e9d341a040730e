/*
 * Wires token-based login into Spring Security: a filter, placed after the anonymous filter, reads
 * a "token" request parameter on every path but one excluded login path, turns it into an
 * authentication request, and hands it to a TokenAuthenticator backed by the temporal token
 * repository and user loader. Once the application is ready, the composite resolver learns how a
 * TokenSuccessAuthentication yields its active user, its authorities and its authenticity level.
 * Each private factory method builds fresh instances on every call.
 */
package cz.sollania.portaro.auth.token;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.GenericAuthenticationFilter;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.HttpParameterTokenFinder;
import cz.sollania.portaro.auth.process.RequestMatchingTokenFinder;
import cz.sollania.portaro.auth.process.TokenAuthenticationRequestFinder;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.user.UserLoader;

import jakarta.servlet.Filter;

import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.NegatedRequestMatcher;

@Configuration
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
public class TokenAuthConfig {

    /**
     * The repository is typed by Department, the same type that currentDepartmentWebResolver
     * resolves for each request.
     */
    @NonNull TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull UserLoader userLoader;
    @NonNull WebResolver<Department> currentDepartmentWebResolver;
    @NonNull CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    @NonNull AuthenticationHolder authenticationHolder;

    @Bean
    public Consumer<HttpSecurity> tokenAuthHttpSecurityConfigurer() {
        // Ordering after AnonymousAuthenticationFilter means the token filter runs only once the
        // anonymous step of the chain has already executed.
        return http -> http.addFilterAfter(this.tokenAuthenticationFilter(), AnonymousAuthenticationFilter.class);
    }

    private Filter tokenAuthenticationFilter() {
        // The department resolver is passed along so authentication happens in the context of the
        // current request's department.
        return new GenericAuthenticationFilter(
                tokenAuthenticationRequestFinder(),
                currentDepartmentWebResolver,
                tokenAuthenticator(),
                authenticationHolder
        );
    }

    private TokenAuthenticationRequestFinder<String, TokenAuthenticationRequest> tokenAuthenticationRequestFinder() {
        return new TokenAuthenticationRequestFinder<>(
                new RequestMatchingTokenFinder(
                        new NegatedRequestMatcher(new AntPathRequestMatcher("/login/ezak/login")),
                        new HttpParameterTokenFinder("token")
                ),
                new TokenAuthenticationRequestFactory()
        );
    }

    private TokenAuthenticator tokenAuthenticator() {
        return new TokenAuthenticator(temporalTokenRepository, userLoader);
    }

    /**
     * Runs on ApplicationReadyEvent, so token authentications are resolved through the composite
     * resolver only once startup has finished; the three registrations are chained on the same
     * resolver.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(
                        TokenSuccessAuthentication.class,
                        GenericAuthoritiedSuccessAuthentication::getActiveUser
                )
                .withAdditionalAuthoritiesResolverOf(
                        TokenSuccessAuthentication.class,
                        auth -> {
                            Stream<GrantedAuthority> nativeAuthorities = auth.getAuthorities().stream();
                            // Each token scope becomes a role-style authority, e.g. scopes
                            // ["export", "print"] give ROLE_FOR_export and ROLE_FOR_print.
                            Stream<SimpleGrantedAuthority> scopeAuthorities = auth.getToken().scopes()
                                    .stream()
                                    .map(scope -> "ROLE_FOR_" + scope)
                                    .map(SimpleGrantedAuthority::new);

                            // Collecting into a set collapses authorities that are equal, and the
                            // registration at the next step assigns a fixed authenticity level to
                            // every token login, whatever its scopes.
                            return Stream.concat(nativeAuthorities, scopeAuthorities).collect(Collectors.toSet());
                        }
                )
                .withAuthenticityResolverOf(
                        TokenSuccessAuthentication.class,
                        auth -> Authenticity.ONE_PROBABLY_CONFIDENTAL_FACTOR
                )
        ;
    }
}
