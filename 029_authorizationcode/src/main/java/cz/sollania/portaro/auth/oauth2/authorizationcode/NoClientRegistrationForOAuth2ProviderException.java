/*
 * Unchecked exception thrown when an OAuth2 provider has no client registration; its message names
 * the provider by its id.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;

import lombok.NonNull;

public class NoClientRegistrationForOAuth2ProviderException extends RuntimeException {
    public NoClientRegistrationForOAuth2ProviderException(@NonNull OAuth2Provider provider) {
        super("No client registration exists for the %s provider.".formatted(provider.getId()));
    }
}
