package cz.sollania.portaro.auth.oauth2;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * OAuth2 grant types accepted at the token endpoint, with their grant_type parameter values.
 */
@RequiredArgsConstructor
@Getter
public enum AuthorizationGrantType {

    CLIENT_CREDENTIALS("client_credentials"),
    PASSWORD("password");

    @NonNull
    private final String value;
}
