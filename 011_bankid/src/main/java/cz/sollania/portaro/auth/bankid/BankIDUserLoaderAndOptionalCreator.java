/*
 * Serves the OAuth2 login step for BankID by returning an existing user or creating one. It first
 * asks the general AuthUserLoader to resolve a user from the request and token response. Only when
 * that yields nothing does it fetch the BankID profile with the token response and turn it into a
 * PersonEditationCommand through the populator. That command is then applied as a new person in
 * the request's department.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.auth.oauth2.AuthUserLoader;
import cz.sollania.portaro.auth.oauth2.AuthUserLoaderAndOptionalCreator;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.UserDataPopulator;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.UserEditationFactory;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BankIDUserLoaderAndOptionalCreator implements AuthUserLoaderAndOptionalCreator {

  @NonNull
  private final BankIDProfileFetcher bankIDUserProfileFetcher;
  @NonNull
  private final UserDataPopulator<Department, BankIDProfileResult> bankIDUserDataPopulator;
  @NonNull
  private final AuthUserLoader authUserLoader;
  @NonNull
  private final UserEditationFactory userEditationFactory;
  /**
   * Supplies the user that new-account creation is attributed to, since the logging-in person has
   * no account yet.
   */
  @NonNull
  private final Provider<@NonNull User> bankIDUserProvider;

  @Override
  public User getOrCreateAndGetUser(
      DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest,
      OAuth2TokenResponse tokenResponse
  ) {
    // orElseGet keeps the profile fetch and account creation lazy, so they run only when no user
    // was found.
    return authUserLoader.getOptionalUser(authRequest, tokenResponse)
        .orElseGet(() -> createNonExistingUser(authRequest, tokenResponse));
  }

  private User createNonExistingUser(
      DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest,
      OAuth2TokenResponse tokenResponse
  ) {
    // The edit runs under an authentication of the provider's user created with absolute
    // authenticity, not under the person who is logging in.
    UserAuthentication bankIDCurrentAuth = CurrentAuth.createWithAbsoluteAuthenticity(bankIDUserProvider.get());
    // The access token, refresh token and scope from the token response are passed to the fetcher
    // together with the request's department.
    BankIDProfileResult oAuth2ProfileResponse = bankIDUserProfileFetcher.fetchProfileInfo(
        authRequest.getDepartment(),
        tokenResponse.accessToken(),
        tokenResponse.refreshToken(),
        tokenResponse.scope()
    );
    PersonEditationCommand externalUser = bankIDUserDataPopulator.populate(
        authRequest.getDepartment(),
        oAuth2ProfileResponse
    );
    // The created user is taken from the result of applying the populated command to the
    // new-person edit.
    return userEditationFactory
        .ofNewPerson(authRequest.getDepartment(), bankIDCurrentAuth)
        .apply(externalUser)
        .user();
  }
}
