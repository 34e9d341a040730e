/*
 * Routes load-or-create requests to the AuthUserLoaderAndOptionalCreator mapped to the request's
 * OAuth2 provider, passing the request and token response through unchanged.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.oauth2.AuthUserLoaderAndOptionalCreator;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.user.User;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DispatchingUserLoaderAndOptionalCreator implements
    AuthUserLoaderAndOptionalCreator {

  @NonNull
  private final Map<OAuth2Provider, AuthUserLoaderAndOptionalCreator> userLoaderAndOptionalCreatorProvider;

  @Override
  public User getOrCreateAndGetUser(
      DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest,
      OAuth2TokenResponse tokenResponse) {
    // A missing or null map entry raises NoUserLoaderForOAuth2ProviderException, the same
    // exception DispatchingUserLoader throws, so the exception alone does not show which map
    // lacked the provider.
    return Optional.ofNullable(
        userLoaderAndOptionalCreatorProvider.get(authRequest.getProvider())
    ).orElseThrow(() -> new NoUserLoaderForOAuth2ProviderException(authRequest.getProvider()))
        .getOrCreateAndGetUser(authRequest, tokenResponse);
  }
}
