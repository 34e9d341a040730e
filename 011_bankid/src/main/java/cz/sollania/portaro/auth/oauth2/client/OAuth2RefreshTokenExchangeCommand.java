package cz.sollania.portaro.auth.oauth2.client;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.token.Scope;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Request to exchange a refresh token for new tokens at the token endpoint of the provider.
 */
public record OAuth2RefreshTokenExchangeCommand(
        @NonNull OAuth2Provider provider,
        @Nullable Scope scope,
        @NonNull String refreshToken
) {}
