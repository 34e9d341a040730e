/*
 * Exchanges an authorization code for an OAuth2 token response on behalf of a department. The
 * token URI, client id and client secret are each resolved per provider and department by the
 * three injected functions. They are then sent as a form-encoded POST through the RestOperations.
 * Only a 400 answer is turned into a BadCredentialsException; any other client or server error
 * propagates unchanged from RestOperations.
 */
package cz.sollania.portaro.auth.oauth2.client;

import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestOperations;

import static java.util.Objects.requireNonNull;

/**
 * Authorization code grant (RFC 6749, 4.1.3): posts the code with the client credentials of the
 * provider's registration for the department to the provider's token endpoint and returns its
 * token response. A code the provider refuses (400, e.g. invalid_grant of a used or expired code) fails
 * like a wrong password.
 */
@RequiredArgsConstructor
public class AuthorizationCodeFlowTokenEndpointRequestingAccessTokenProvider implements ContextualFunction<OAuth2AuthorizationCodeFlowTokenCommand, Department, OAuth2TokenResponse> {

    @NonNull
    private final RestOperations rest;
    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, String> tokenUriProvider;
    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, String> clientIdProvider;
    @NonNull
    private final ContextualFunction<OAuth2Provider, Department, String> clientSecretProvider;

    @Override
    public OAuth2TokenResponse getOn(OAuth2AuthorizationCodeFlowTokenCommand command, Department ctx) {
        // LinkedMultiValueMap keeps insertion order, so the parameters are encoded in the order
        // added. The client credentials travel in the form body; no Authorization header is set.
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("grant_type", "authorization_code");
        form.add("code", command.code());
        form.add("redirect_uri", command.redirectUri());
        form.add("client_id", clientIdProvider.getOn(command.provider(), ctx));
        form.add("client_secret", clientSecretProvider.getOn(command.provider(), ctx));

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        // Asks for JSON, which the RestOperations message converters map onto OAuth2TokenResponse.
        headers.setAccept(List.of(MediaType.APPLICATION_JSON));

        OAuth2TokenResponse response;
        try {
            response = rest.postForObject(tokenUriProvider.getOn(command.provider(), ctx), new HttpEntity<>(form, headers), OAuth2TokenResponse.class);
        } catch (HttpClientErrorException.BadRequest e) {
            // The provider's response body goes into the message, so its error code, e.g.
            // invalid_grant, is visible; the HTTP exception stays attached as the cause.
            throw new BadCredentialsException("Token endpoint of %s refused the code: %s".formatted(command.provider(), e.getResponseBodyAsString()), e);
        }
        // postForObject gives null for an empty body. That case ends in a NullPointerException
        // naming the provider, so callers never receive a null response.
        return requireNonNull(response, () -> "Empty token endpoint response of %s".formatted(command.provider()));
    }
}
