/*
 * Wires bearer-token JWT authentication into Spring Security. The registered configurer inserts a
 * filter that takes the token from the Authorization header, wraps it with the current department
 * into a JwtAuthenticationRequest, and hands it to a JwtAuthenticator. That authenticator checks
 * the token's HMAC-SHA256 signature with a shared secret, resolves the user by user-id claim or
 * e-mail, and builds a JwtSuccessAuthentication. Once the application is ready, resolvers for that
 * authentication type and HTTP statuses for token failures are registered on shared composite
 * components.
 */
package cz.sollania.portaro.auth.oauth2.jwt;

import com.fasterxml.jackson.databind.ObjectMapper;

import cz.sollania.portaro.auth.AuthenticationHolder;
import cz.sollania.portaro.auth.Authenticity;
import cz.sollania.portaro.auth.GenericAuthenticationFilter;
import cz.sollania.portaro.auth.current.resolver.CompositeUserAuthenticationAuthenticationResolver;
import cz.sollania.portaro.auth.process.AuthorizationHeaderTokenFinder;
import cz.sollania.portaro.auth.process.GenericAuthoritiedSuccessAuthentication;
import cz.sollania.portaro.auth.process.TokenAuthenticationRequestFinder;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.commons.web.WebResolver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.token.Auth0TokenExpirationResolver;
import cz.sollania.portaro.token.ClaimsDecoder;
import cz.sollania.portaro.token.InvalidTokenException;
import cz.sollania.portaro.token.Oauth2JwtClaimFields;
import cz.sollania.portaro.token.TokenExpiredException;
import cz.sollania.portaro.user.RoleNamesResolver;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.web.exception.CompositeExceptionHttpStatusResolver;

import jakarta.servlet.Filter;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import javax.crypto.spec.SecretKeySpec;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.oauth2.jose.jws.MacAlgorithm;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;
import org.springframework.security.web.authentication.AnonymousAuthenticationFilter;

@Configuration
@Lazy
@AllArgsConstructor
public class JwtAuthConfig {

    @NonNull
    private final Provider<@NonNull String> jwtSymetricKeySecretProvider;
    @NonNull
    private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;
    @NonNull
    private final ByIdLoadable<User,Integer> userLoader;
    @NonNull
    private final WebResolver<Department> currentDepartmentWebResolver;
    @NonNull
    private final CompositeUserAuthenticationAuthenticationResolver compositeUserAuthenticationAuthenticationResolver;
    @NonNull
    private final CompositeExceptionHttpStatusResolver exceptionHttpStatusResolver;
    @NonNull
    private final AuthenticationHolder authenticationHolder;
    @NonNull
    private final RoleNamesResolver roleNamesResolver;
    @NonNull
    private final ObjectMapper objectMapper;

    /**
     * Places the JWT filter after the anonymous filter in the chain. Each application of the
     * consumer builds a new filter, with its own request finder and authenticator.
     */
    @Bean
    public Consumer<HttpSecurity> jwtAuthHttpSecurityConfigurer() {
        return http -> http.addFilterAfter(
                jwtTokenAuthenticationFilter(),
                AnonymousAuthenticationFilter.class
        );
    }

    private Filter jwtTokenAuthenticationFilter() {
        return new GenericAuthenticationFilter(
                jwtTokenAuthenticationRequestFinder(),
                currentDepartmentWebResolver,
                jwtTokenAuthenticator(),
                authenticationHolder
        );
    }

    /**
     * Combines a Bearer-scheme Authorization header lookup with the factory that turns the found
     * token into a JwtAuthenticationRequest.
     */
    private TokenAuthenticationRequestFinder<String, JwtAuthenticationRequest> jwtTokenAuthenticationRequestFinder() {
        return new TokenAuthenticationRequestFinder<>(
                AuthorizationHeaderTokenFinder.ofBearer(),
                new JwtAuthenticationRequestFactory()
        );
    }

    private JwtAuthenticator jwtTokenAuthenticator() {
        ClaimsDecoder claimsDecoder = claimsDecoder();
        // Users are matched by the e-mail claim against the e-mail search parameter; the raw
        // Property cast lets that parameter pass where Property<List<String>> is expected.
        AttributeValueSearchingJwtUserResolver jwtUserResolver = new AttributeValueSearchingJwtUserResolver(
                this.userSearchLoader,
                this.userLoader,
                Oauth2JwtClaimFields.EMAIL,
                (Property) UserConstants.SearchParams.EMAIL
        );
        return new JwtAuthenticator(claimsDecoder, jwtUserResolver, roleNamesResolver);
    }

    @Bean
    public ClaimsDecoder claimsDecoder() {
        // The secret is read from the provider when the decoder is built, and its UTF-8 bytes
        // become the HMAC-SHA256 key, so tokens must be signed with that exact string.
        String sollaniaApiKey = jwtSymetricKeySecretProvider.get();
        SecretKeySpec secretKeySpec = new SecretKeySpec(sollaniaApiKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        // The Nimbus decoder is set to HS256, matching the key spec above.
        JwtDecoder springNimbusJwtDecoder = NimbusJwtDecoder.withSecretKey(secretKeySpec)
                .macAlgorithm(MacAlgorithm.HS256)
                .build();
        // Signature checking by the Nimbus decoder is combined with an expiration resolver and the
        // shared claim converter bean.
        return new ValidatedSpringJwtClaimsDecoder(springNimbusJwtDecoder, new Auth0TokenExpirationResolver(), claimObjectToValueConverter());
    }

    @Bean
    public ClaimObjectToValueConverter claimObjectToValueConverter() {
        return new ClaimObjectToValueConverter(objectMapper);
    }

    /**
     * Runs after startup so the composite resolver learns how to read JwtSuccessAuthentication.
     * The user comes from getActiveUser, and extra authorities come from the authentication's own
     * authorities, which are role names plus SCOPE_ entries. Authenticity is always
     * ONE_CONFIDENTAL_FACTOR whatever the token contains.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerAuthenticationResolver() {
        compositeUserAuthenticationAuthenticationResolver
                .withAuthenticatedUserResolverOf(
                        JwtSuccessAuthentication.class,
                        GenericAuthoritiedSuccessAuthentication::getActiveUser
                )
                .withAdditionalAuthoritiesResolverOf(
                        JwtSuccessAuthentication.class,
                        AbstractAuthenticationToken::getAuthorities
                )
                .withAuthenticityResolverOf(
                        JwtSuccessAuthentication.class,
                        auth -> Authenticity.ONE_CONFIDENTAL_FACTOR
                );
    }

    /**
     * Maps TokenExpiredException to 401 Unauthorized and InvalidTokenException to 400 Bad Request
     * once the application is ready.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerExceptionHttpStatusResolver() {
        exceptionHttpStatusResolver
                .with(TokenExpiredException.class, HttpStatus.UNAUTHORIZED)
                .with(InvalidTokenException.class, HttpStatus.BAD_REQUEST);

    }

}
