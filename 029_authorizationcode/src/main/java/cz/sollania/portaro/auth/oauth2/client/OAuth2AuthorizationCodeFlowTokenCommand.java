package cz.sollania.portaro.auth.oauth2.client;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;

import lombok.NonNull;

/**
 * Exchange of an authorization code for tokens at the token endpoint of the provider; redirectUri
 * must be the one sent in the authorization request.
 */
public record OAuth2AuthorizationCodeFlowTokenCommand(
        @NonNull OAuth2Provider provider,
        @NonNull String code,
        @NonNull String redirectUri
) {
}
