/*
 * Builds a refresh_token grant request for the command's provider, resolving the token endpoint,
 * client id and secret for the department on each call, sends it and returns the parsed success
 * response. Transport failures surface as UncheckedIOException, while an unparsable reply or an
 * error reply from the provider surfaces as IllegalStateException, so callers get either new
 * tokens or an unchecked exception.
 */
package cz.sollania.portaro.auth.oauth2.client;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;
import com.nimbusds.oauth2.sdk.ParseException;
import com.nimbusds.oauth2.sdk.RefreshTokenGrant;
import com.nimbusds.oauth2.sdk.TokenErrorResponse;
import com.nimbusds.oauth2.sdk.TokenRequest;
import com.nimbusds.oauth2.sdk.TokenResponse;
import com.nimbusds.oauth2.sdk.auth.ClientSecretBasic;
import com.nimbusds.oauth2.sdk.auth.Secret;
import com.nimbusds.oauth2.sdk.id.ClientID;
import com.nimbusds.oauth2.sdk.token.RefreshToken;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Exchanges a refresh token for new tokens at the provider's token endpoint (refresh_token grant,
 * client authenticated by HTTP basic with the registration's client id and secret).
 */
@RequiredArgsConstructor
public class RefreshTokenExchangeEndpointRequestingAccessTokenProvider implements ContextualFunction<OAuth2RefreshTokenExchangeCommand, Department, AccessTokenResponse> {

    @NonNull private final ContextualFunction<OAuth2Provider, Department, URI> tokenUriProvider;
    @NonNull private final ContextualFunction<OAuth2Provider, Department, ClientID> clientIdProvider;
    @NonNull private final ContextualFunction<OAuth2Provider, Department, Secret> clientSecretProvider;

    @Override
    public AccessTokenResponse getOn(OAuth2RefreshTokenExchangeCommand command, Department ctx) {
        OAuth2Provider provider = command.provider();
        // A null or empty scope becomes null, so the request carries no scope parameter; otherwise
        // the string form of the project Scope is parsed again into the Nimbus type.
        com.nimbusds.oauth2.sdk.Scope scope = command.scope() == null || command.scope().isEmpty()
                ? null
                : com.nimbusds.oauth2.sdk.Scope.parse(command.scope().toString());
        TokenRequest request = new TokenRequest(
                tokenUriProvider.getOn(provider, ctx),
                new ClientSecretBasic(clientIdProvider.getOn(provider, ctx), clientSecretProvider.getOn(provider, ctx)),
                new RefreshTokenGrant(new RefreshToken(command.refreshToken())),
                scope
        );
        TokenResponse response;
        try {
            // Sends synchronously through the HTTP request that Nimbus builds, with the client id
            // and secret in a basic Authorization header.
            response = TokenResponse.parse(request.toHTTPRequest().send());
        } catch (IOException e) {
            throw new UncheckedIOException("Refresh token exchange with %s failed".formatted(provider), e);
        } catch (ParseException e) {
            throw new IllegalStateException("Invalid token response of %s".formatted(provider), e);
        }
        if (!response.indicatesSuccess()) {
            // The provider's error object, such as invalid_grant for an expired or revoked refresh
            // token, goes into the exception message.
            TokenErrorResponse errorResponse = response.toErrorResponse();
            throw new IllegalStateException("Refresh token exchange with %s refused: %s".formatted(provider, errorResponse.getErrorObject()));
        }
        // Holds the new access token and whatever else the provider returned, which may include a
        // new refresh token.
        return response.toSuccessResponse();
    }
}
