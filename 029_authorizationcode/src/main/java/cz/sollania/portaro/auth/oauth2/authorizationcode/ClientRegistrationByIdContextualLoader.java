/*
 * Turns a registration id and a department into a Spring Security ClientRegistration for Google or
 * Facebook login. getOn picks the provider by id. The matching private method first passes the
 * department to that provider's enabled asserter, then starts from Spring's CommonOAuth2Provider
 * preset and fills in the scopes and the department's client id and secret. A new registration is
 * built on every call and nothing is cached.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.security.config.oauth2.client.CommonOAuth2Provider;
import org.springframework.security.oauth2.client.registration.ClientRegistration;

@RequiredArgsConstructor
class ClientRegistrationByIdContextualLoader implements ContextualFunction<String, Department, ClientRegistration> {

    /**
     * Serve both as the switch labels in getOn and as the registration id given to each builder.
     */
    public static final String GOOGLE_REGISTRATION_ID = "google";
    public static final String FACEBOOK_REGISTRATION_ID = "facebook";

    /**
     * Its result is discarded, so it can only stop a load by throwing.
     */
    @NonNull
    private final Consumer<Department> googleEnabledAsserter;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> googleClientIdProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> googleClientSecretProvider;

    @NonNull
    private final Consumer<Department> facebookEnabledAsserter;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> facebookClientIdProvider;
    @NonNull
    private final ContextualProvider<Department, @NonNull String> facebookClientSecretProvider;

    @Override
    public ClientRegistration getOn(String registrationId, Department ctx) {
        final ClientRegistration registration;
        switch (registrationId) {
            case GOOGLE_REGISTRATION_ID -> registration = getGoogle(ctx);
            case FACEBOOK_REGISTRATION_ID -> registration = getFacebook(ctx);
            default -> throw new UnsupportedOperationException("OAuth2 '%s' login is not registered".formatted(registrationId));
        }
        return registration;
    }

    @NonNull
    private ClientRegistration getGoogle(Department ctx) {
        // Runs before the credential providers, so a rejected department never reaches them.
        googleEnabledAsserter.accept(ctx);
        // scope() replaces the preset's scope set, and the client id and secret are looked up for
        // this department on each call.
        return CommonOAuth2Provider.GOOGLE.getBuilder(GOOGLE_REGISTRATION_ID)
                .scope("openid", "profile", "email")
                .clientId(googleClientIdProvider.getOn(ctx))
                .clientSecret(googleClientSecretProvider.getOn(ctx))
                .build();
    }

    @NonNull
    private ClientRegistration getFacebook(Department ctx) {
        facebookEnabledAsserter.accept(ctx);
        // Same steps as Google, with Facebook's preset and its scope names.
        return CommonOAuth2Provider.FACEBOOK.getBuilder(FACEBOOK_REGISTRATION_ID)
                .scope("openid", "public_profile", "email")
                .clientId(facebookClientIdProvider.getOn(ctx))
                .clientSecret(facebookClientSecretProvider.getOn(ctx))
                .build();
    }

}
