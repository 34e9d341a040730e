/*
 * Sets up the OAuth2 token endpoint. It builds a token creator that issues one-day tokens and a
 * controller that uses it. Once the application is ready, three listeners hook the endpoint into
 * shared infrastructure: a string-id converter for OAuth2Provider, an OAuth2 error-response
 * resolver bound to the token path, and JSON content negotiation for that path. Because the class
 * is @Lazy, its beans are created only when first needed.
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
import org.springframework.security.web.servlet.util.matcher.PathPatternRequestMatcher;

/**
 * "Zapnuti" a inicializace OAuth2 authorization serveru
 */
@Configuration
@Lazy
@RequiredArgsConstructor
public class OAuth2AuthorizationServerConfig {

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
    public AccessTokenController accessTokenController(){
        // Spring proxies @Configuration classes, so calling tokenCreator() here returns the
        // singleton bean and does not build a second TokenCreator.
        return new AccessTokenController(tokenCreator(), compositePasswordAuthenticator);
    }

    @Bean
    public TokenCreator tokenCreator(){
        // A lifetime of one day is 86400 seconds. TokenCreator reports this value to clients as
        // the token's expiry.
        return new TokenCreator(this.temporalTokenRepository, Duration.ofDays(1));
    }

    /**
     * This runs only after ApplicationReadyEvent, so the converter registry is already built. It
     * registers OAuth2Provider lookup by string id, backed by OAuth2Provider.CODEBOOK.
     */
    @EventListener(ApplicationReadyEvent.class)
    public void registerConverters(){
        converterRegisterer.registerForStringId(OAuth2Provider.class, OAuth2Provider.CODEBOOK);
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerExceptionResponseHandling(){
        // The resolver is registered for Exception.class. It receives a matcher for the token
        // endpoint path and the user-friendly text resolver, which it uses to build its OAuth2
        // error bodies.
        this.exceptionResponseObjectResolver.with(Exception.class, new OAuth2ErrorResponseExceptionObjectResolver(
                PathPatternRequestMatcher.withDefaults().matcher(AccessTokenController.TOKEN_ENDPOINT),
                userFriendlyExceptionTextResolver
        ));
    }

    @EventListener(ApplicationReadyEvent.class)
    public void registerMediaType(){
        // Requests whose path matches the token endpoint are negotiated to application/json, which
        // is the format the token response is served in.
        this.requestMatchingContentNegotiationStrategy.add(PathPatternRequestMatcher.withDefaults().matcher(AccessTokenController.TOKEN_ENDPOINT), List.of(MediaType.APPLICATION_JSON));
    }
}
