/*
 * Wires HTTP Basic authentication into Spring Security by contributing a configurer that inserts a
 * GenericAuthenticationFilter after the anonymous filter. Per request, that filter combines a
 * token finder and request factory, the current department resolver, an authenticator backed by
 * the string-pair user provider, and the authentication setter. Once the application is ready,
 * resolvers are registered so HttpbasicSuccessAuthentication results yield a user, authorities and
 * an authenticity level.
 */
package cz.sollania.portaro.auth.httpbasic;

import cz.sollania.portaro.auth.AuthenticationSetter;
import cz.sollania.portaro.auth.Authenticator;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.GenericAuthenticationFilter;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.TokenAuthenticationRequestFinder;
import cz.sollania.portaro.auth.stringpair.UsernamePasswordPair;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.StringPairUserProvider;

import jakarta.servlet.Filter;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;

/**
 * HTTP basic autentizace.
 * Během běhu aplikace se musí zaregistrovat resolvery autentizačních objektů registerAuthenticationResolvers.
 */
@Configuration
@RequiredArgsConstructor
public class HttpbasicAuthConfig {

    @NonNull private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    /**
     * Despite its name, this is only used to store successful authentications, passed to the
     * filter as its AuthenticationSetter.
     */
    @NonNull private final AuthenticationSetter authenticationHolder;
    @NonNull private final StringPairUserProvider<Department> authenticationStringPairUserProvider;

    @Bean
    public Consumer<HttpSecurity> httpbasicAuthenticationHttpSecurityConfigurer() {
        // Each time the consumer is applied, a new filter instance is built, placed in the chain
        // directly after Spring Security's AnonymousAuthenticationFilter.
        return http -> http.addFilterAfter(httpBasicAuthenticationFilter(), AnonymousAuthenticationFilter.class);
    }

    private Filter httpBasicAuthenticationFilter() {
        return new GenericAuthenticationFilter(httpbasicAuthenticationRequestFinder(), currentDepartmentWebResolver, httpbasicAuthenicator(), authenticationHolder);
    }

    /**
     * Pairs token extraction from the request with the factory that turns a found
     * UsernamePasswordPair into an HttpbasicAuthenticationRequest.
     */
    private TokenAuthenticationRequestFinder<UsernamePasswordPair, HttpbasicAuthenticationRequest> httpbasicAuthenticationRequestFinder() {
        return new TokenAuthenticationRequestFinder<>(new HttpbasicTokenFinder(), new HttpbasicAuthenticationRequestFactory());
    }

    private Authenticator<HttpbasicAuthenticationRequest, HttpbasicSuccessAuthentication> httpbasicAuthenicator() {
        return new HttpbasicAuthenticator(authenticationStringPairUserProvider);
    }

    /**
     * Runs on ApplicationReadyEvent, so the composite resolver cannot handle
     * HttpbasicSuccessAuthentication before the context is fully started.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolvers() {

        // All three resolvers are keyed by HttpbasicSuccessAuthentication: the user comes from
        // getActiveUser, extra authorities from the token's own authorities, and authenticity is
        // fixed at ONE_CONFIDENTAL_FACTOR for every such authentication.
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(HttpbasicSuccessAuthentication.class, GenericAuthoritiedSuccessAuthentication::getActiveUser)
                .withAdditionalAuthoritiesResolverOf(HttpbasicSuccessAuthentication.class, AbstractAuthenticationToken::getAuthorities)
                .withAuthenticityResolverOf(HttpbasicSuccessAuthentication.class, auth -> Authenticity.ONE_CONFIDENTAL_FACTOR);

    }

}
