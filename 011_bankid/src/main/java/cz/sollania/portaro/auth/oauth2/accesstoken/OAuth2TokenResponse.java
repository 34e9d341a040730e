package cz.sollania.portaro.auth.oauth2.accesstoken;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import cz.sollania.portaro.token.Scope;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Token endpoint response (RFC 6749 section 5.1, OpenID Connect id_token).
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public record OAuth2TokenResponse(

        @JsonProperty("access_token")
        @NonNull String accessToken,

        @JsonProperty("token_type")
        @NonNull String tokenType,

        @JsonProperty("expires_in")
        @Nullable Long expiresIn,

        @JsonProperty("refresh_token")
        @Nullable String refreshToken,

        @JsonProperty("id_token")
        @Nullable String idToken,

        @JsonProperty("scope")
        @Nullable Scope scope
) {}
