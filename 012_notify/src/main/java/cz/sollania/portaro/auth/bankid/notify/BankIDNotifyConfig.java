/*
 * Wires the BankID notification endpoint: controller, token verifier and event handler. Token
 * checking is built per department. That department's BankID client registration supplies the JWK
 * set URI and the issuer. These feed a Nimbus JWT processor, which Spring's NimbusJwtDecoder
 * wraps, and that in turn goes into the project's claims decoder. Because the class is @Lazy, its
 * beans are created only when first needed.
 */
package cz.sollania.portaro.auth.bankid.notify;

import com.nimbusds.jose.KeySourceException;
import com.nimbusds.jose.proc.JWSAlgorithmFamilyJWSKeySelector;
import com.nimbusds.jose.proc.JWSKeySelector;
import com.nimbusds.jose.proc.SecurityContext;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.proc.DefaultJWTClaimsVerifier;
import com.nimbusds.jwt.proc.DefaultJWTProcessor;

import cz.sollania.portaro.auth.bankid.BankIDUserLoader;
import cz.sollania.portaro.auth.bankid.BankIDUserReloader;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.jwt.ClaimObjectToValueConverter;
import cz.sollania.portaro.auth.oauth2.jwt.ValidatedSpringJwtClaimsDecoder;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.UrlUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.Auth0TokenExpirationResolver;
import cz.sollania.portaro.token.ClaimsDecoder;

import java.net.URL;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.security.oauth2.client.registration.ClientRegistration;
import org.springframework.security.oauth2.client.registration.ClientRegistration.ProviderDetails;
import org.springframework.security.oauth2.jwt.JwtDecoder;
import org.springframework.security.oauth2.jwt.NimbusJwtDecoder;

import static cz.sollania.portaro.auth.bankid.notify.BankIDNotificationClaimFields.EVENTS;

@Configuration
@Lazy
@RequiredArgsConstructor
public class BankIDNotifyConfig {

    private final @NonNull BankIDUserLoader bankIDUserLoader;
    private final @NonNull BankIDUserReloader bankIDUserReloader;
    private final @NonNull ContextualFunction<OAuth2Provider, Department, ClientRegistration> clientRegistrationByIdContextualLoader;
    private final @NonNull ClaimObjectToValueConverter claimObjectToValueConverter;

    /**
     * The provider builds a fresh processor each time it is asked for a department. That means
     * fetching the key set and reading the client registration again, with no caching here.
     */
    @Bean
    public ContextualProvider<Department, ClaimsDecoder> bankIDClaimDecoderProvider() {
        return ctx -> {
            JWSKeySelector<SecurityContext> jwsKeySelector = bankIDJWSKeySelector(ctx);

            DefaultJWTProcessor<SecurityContext> jwtProcessor = new DefaultJWTProcessor<>();
            jwtProcessor.setJWSKeySelector(jwsKeySelector);
            jwtProcessor.setJWTClaimsSetVerifier(bankIDJWTClaimsVerifier(ctx));

            JwtDecoder springNimbusJwtDecoder = new NimbusJwtDecoder(jwtProcessor);
            return new ValidatedSpringJwtClaimsDecoder(
                    springNimbusJwtDecoder,
                    new Auth0TokenExpirationResolver(),
                    claimObjectToValueConverter
            );
        };
    }

    /**
     * The template claims set demands an exact issuer match. The set of names makes iss, iat, jti
     * and the events claim mandatory, so a token missing any of them is rejected. As usual with
     * Nimbus, exp and nbf are still checked when present.
     */
    private @NonNull DefaultJWTClaimsVerifier<SecurityContext> bankIDJWTClaimsVerifier(Department ctx) {
        return new DefaultJWTClaimsVerifier<>(
                new JWTClaimsSet.Builder()
                        .issuer(bankIDJwtIssuerProvider().getOn(ctx))
                        .build(),
                Set.of("iss", "iat", "jti", EVENTS.name())
        );
    }

    /**
     * fromJWKSetURL fetches the key set right away to find the key types, so it picks allowed
     * algorithms from the published keys. A fetch failure becomes an unchecked exception while the
     * decoder is being built.
     */
    private @NonNull JWSKeySelector<SecurityContext> bankIDJWSKeySelector(Department ctx) {
        try {
            return JWSAlgorithmFamilyJWSKeySelector.fromJWKSetURL(bankIDJwksUrlProvider().getOn(ctx));
        } catch (KeySourceException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The function chain is bound to the BankID provider, so only the department varies: for
     * example, a department's registration yields its JWK set URI, which becomes a URL.
     */
    private @NonNull ContextualProvider<Department, @NonNull URL> bankIDJwksUrlProvider() {
        return clientRegistrationByIdContextualLoader
                .andThen(ClientRegistration::getProviderDetails)
                .andThen(ProviderDetails::getJwkSetUri)
                .andThen(UrlUtils::createUrl)
                .toProvider(OAuth2Provider.BANKID);
    }

    /**
     * Same chain as the JWKS lookup, but it stops at the issuer URI string that the claims
     * verifier compares against.
     */
    private @NonNull ContextualProvider<Department, @NonNull String> bankIDJwtIssuerProvider() {
        return clientRegistrationByIdContextualLoader
                .andThen(ClientRegistration::getProviderDetails)
                .andThen(ProviderDetails::getIssuerUri)
                .toProvider(OAuth2Provider.BANKID);
    }

    @Bean
    public BankIDNotifyController bankIDNotifyController() {
        return new BankIDNotifyController(
                bankIDNotificationDecoderAndVerifier(),
                bankIDNotificationHandler()
        );
    }

    @Bean
    public BankIDNotificationHandler bankIDNotificationHandler() {
        return new BankIDNotificationHandler(
                bankIDUserLoader,
                bankIDUserReloader
        );
    }

    @Bean
    public BankIDNotificationDecoderAndVerifier bankIDNotificationDecoderAndVerifier() {
        return new BankIDNotificationDecoderAndVerifier(bankIDClaimDecoderProvider());
    }
}
