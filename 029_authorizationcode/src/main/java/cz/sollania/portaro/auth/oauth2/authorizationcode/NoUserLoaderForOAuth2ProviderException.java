/*
 * Unchecked exception for an OAuth2 provider that has no user loader configured; the message
 * includes the provider's id.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;

import lombok.NonNull;

public class NoUserLoaderForOAuth2ProviderException extends RuntimeException {
    public NoUserLoaderForOAuth2ProviderException(@NonNull OAuth2Provider provider) {
        super("No user loader is specified for the %s provider.".formatted(provider.getId()));
    }
}
