/*
 * Routes each user lookup to the AuthUserLoader registered for the request's OAuth2 provider, so
 * the lookup can differ per provider while callers see a single loader.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.oauth2.AuthUserLoader;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.user.User;

import java.util.Map;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DispatchingUserLoader implements AuthUserLoader {

  /**
   * Keyed by provider; a provider absent from the map, or mapped to null, makes both methods throw
   * NoUserLoaderForOAuth2ProviderException.
   */
  @NonNull
  private final Map<OAuth2Provider, AuthUserLoader> userLoaderProvider;

  @Override
  public User getUser(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest,
      OAuth2TokenResponse tokenResponse) {
    return Optional.ofNullable(
        userLoaderProvider.get(authRequest.getProvider())
    ).orElseThrow(() -> new NoUserLoaderForOAuth2ProviderException(authRequest.getProvider()))
        .getUser(authRequest, tokenResponse);
  }

  @Override
  public Optional<User> getOptionalUser(
      DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest,
      OAuth2TokenResponse tokenResponse) {
    // A missing loader is an exception here even though the method returns an Optional; only the
    // delegate can produce an empty result.
    return Optional.ofNullable(
        userLoaderProvider.get(authRequest.getProvider())
    ).orElseThrow(() -> new NoUserLoaderForOAuth2ProviderException(authRequest.getProvider()))
        .getOptionalUser(authRequest, tokenResponse);
  }
}
