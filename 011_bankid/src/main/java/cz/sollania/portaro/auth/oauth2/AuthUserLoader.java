package cz.sollania.portaro.auth.oauth2;

import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.user.User;

import java.util.Optional;

/**
 * Loads the local user of a user authenticated by an OAuth2 provider.
 */
public interface AuthUserLoader {

    /**
     * @throws cz.sollania.portaro.auth.external.ExternallyAuthenticatedUserIsNotInLocalException when no local user exists
     */
    User getUser(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest, OAuth2TokenResponse tokenResponse);

    Optional<User> getOptionalUser(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest, OAuth2TokenResponse tokenResponse);
}
