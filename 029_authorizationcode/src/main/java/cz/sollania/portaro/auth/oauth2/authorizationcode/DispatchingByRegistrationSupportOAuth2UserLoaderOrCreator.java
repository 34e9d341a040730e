/*
 * Chooses between plain user loading and load-or-create for an OAuth2 login, based on whether the
 * request's provider reports that it supports registration.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import cz.sollania.portaro.auth.oauth2.AuthUserLoader;
import cz.sollania.portaro.auth.oauth2.AuthUserLoaderAndOptionalCreator;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class DispatchingByRegistrationSupportOAuth2UserLoaderOrCreator {

  @NonNull
  private final AuthUserLoader userLoader;
  @NonNull
  private final AuthUserLoaderAndOptionalCreator userLoaderAndCreator;

  public User getOrCreateAndGetUser(
      DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest,
      OAuth2TokenResponse tokenResponse) {
    // Only the registration-supporting branch can create a user; otherwise userLoader.getUser
    // runs, and whatever it does when no user exists reaches the caller unchanged.
    return authRequest.getProvider().getSupportsRegistration()
        ? userLoaderAndCreator.getOrCreateAndGetUser(authRequest, tokenResponse)
        : userLoader.getUser(authRequest, tokenResponse);
  }
}
