package cz.sollania.portaro.auth.oauth2;

import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.user.User;

/**
 * Loads the local user of a user authenticated by an OAuth2 provider, creating it when it does not exist.
 */
public interface AuthUserLoaderAndOptionalCreator {

    User getOrCreateAndGetUser(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest, OAuth2TokenResponse tokenResponse);
}
