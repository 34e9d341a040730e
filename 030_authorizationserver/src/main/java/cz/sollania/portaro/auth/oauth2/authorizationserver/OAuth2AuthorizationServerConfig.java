/*
 * Wires up the OAuth2 token endpoint. It builds the token controller and its token creator from
 * injected collaborators. Once the application is ready, it registers a string-id converter for
 * OAuth2Provider, an OAuth2 error resolver and JSON content negotiation; the last two match on the
 * controller's TOKEN_ENDPOINT path. Because the class is @Lazy, its beans are created only when
 * first needed, while the ready-event listeners add entries to shared application-wide registries.
 */
package cz.sollania.portaro.auth.oauth2.authorizationserver;

import cz.sollania.portaro.auth.CompositePasswordAuthenticator;
import cz.sollania.portaro.auth.oauth2.OAuth2ErrorResponseExceptionObjectResolver;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.authorizationserver.accesstoken.AccessTokenController;
import cz.sollania.portaro.auth.oauth2.authorizationserver.accesstoken.TokenCreator;
import cz.sollania.portaro.commons.localization.UserFriendlyExceptionTextResolver;
import cz.sollania.portaro.config.ConverterRegisterer;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.TemporalTokenRepository;
import cz.sollania.portaro.token.UserTemporalToken;
import cz.sollania.portaro.web.exception.CompositeExceptionObjectResolver;
import cz.sollania.portaro.web.mediatype.RequestMatchingContentNegotiationStrategy;

import java.time.Duration;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.event.EventListener;
import org.springframework.http.MediaType;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;

@RequiredArgsConstructor
@Lazy
@Configuration
public class OAuth2AuthorizationServerConfig {
    /**
     * Shared resolver registry; registerExceptionResponseHandling adds one entry to it and does
     * not replace what other configurations registered.
     */
    @NonNull
    private final CompositeExceptionObjectResolver<Throwable> exceptionResponseObjectResolver;
    @NonNull
    private final UserFriendlyExceptionTextResolver userFriendlyExceptionTextResolver;
    @NonNull
    private final TemporalTokenRepository<UserTemporalToken, Department> temporalTokenRepository;
    @NonNull
    private final RequestMatchingContentNegotiationStrategy requestMatchingContentNegotiationStrategy;
    @NonNull
    private final ConverterRegisterer converterRegisterer;
    @NonNull
    private final CompositePasswordAuthenticator compositePasswordAuthenticator;

    @Bean
    public AccessTokenController accessTokenController() {
        // Calling tokenCreator() here goes through the @Configuration proxy, so the controller
        // receives the same TokenCreator bean as any other consumer rather than a second instance.
        return new AccessTokenController(tokenCreator(), compositePasswordAuthenticator);
    }

    @Bean
    public TokenCreator tokenCreator() {
        // One day, so every issued token reports an expires_in of 86400 seconds through
        // TokenCreator.
        Duration tokenDuration = Duration.ofDays(1);
        return new TokenCreator(temporalTokenRepository, tokenDuration);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters() {
        converterRegisterer.registerForStringId(OAuth2Provider.class, OAuth2Provider.CODEBOOK);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerExceptionResponseHandling() {
        // The path matcher limits this OAuth2 error resolver, with its user-friendly texts, to
        // exceptions from requests to the token endpoint.
        exceptionResponseObjectResolver.with(Exception.class, new OAuth2ErrorResponseExceptionObjectResolver(
                new AntPathRequestMatcher(AccessTokenController.TOKEN_ENDPOINT), userFriendlyExceptionTextResolver));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerMediaType() {
        // Binds the token endpoint path to application/json in the request-matching negotiation
        // strategy, so the endpoint's responses are negotiated as JSON.
        requestMatchingContentNegotiationStrategy.add(
                new AntPathRequestMatcher(AccessTokenController.TOKEN_ENDPOINT),
                List.of(MediaType.APPLICATION_JSON));
    }
}
