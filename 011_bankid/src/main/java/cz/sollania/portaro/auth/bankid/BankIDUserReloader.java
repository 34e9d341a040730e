/*
 * Refreshes an existing user's data from BankID. It reads the user's stored bankid refreshToken
 * property and exchanges it for new tokens in the given department. With the new access token it
 * fetches the profile, converts it into a PersonEditationCommand, and merges that into the user
 * under the BankID provider user's authentication. Each step consumes the output of the previous
 * one, so the order cannot change.
 */
package cz.sollania.portaro.auth.bankid;

import com.nimbusds.oauth2.sdk.AccessTokenResponse;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.current.CurrentAuth;
import cz.sollania.portaro.auth.oauth2.OAuth2Provider;
import cz.sollania.portaro.auth.oauth2.UserDataPopulator;
import cz.sollania.portaro.auth.oauth2.client.OAuth2RefreshTokenExchangeCommand;
import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.token.Scope;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.PersonEditationCommand;
import cz.sollania.portaro.user.merge.UserMerger;
import cz.sollania.portaro.user.prop.UserServicePropertyHelper;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class BankIDUserReloader {

  @NonNull
  private final UserServicePropertyHelper userServicePropertyHelper;
  /**
   * Performs the refresh-token exchange for a command in a department context and returns the
   * token endpoint's response.
   */
  @NonNull
  private final ContextualFunction<OAuth2RefreshTokenExchangeCommand, Department, AccessTokenResponse> refreshTokenExchangeEndpointRequestingAccessTokenProvider;
  @NonNull
  private final BankIDProfileFetcher bankIDUserProfileFetcher;
  @NonNull
  private final UserDataPopulator<Department, BankIDProfileResult> bankIDUserDataPopulator;
  @NonNull
  private final UserMerger<Department> userMerger;
  @NonNull
  private final Provider<@NonNull User> bankIDUserProvider;

  /**
   * The same scope is used for both the token exchange and the profile fetch.
   */
  public User reload(Department ctx, User user, Scope scope) {
    Optional<String> refreshToken = userServicePropertyHelper
        .getProperty("bankid", user.getId(), "refreshToken");
    // Without a stored refresh token there is nothing to exchange, so this fails with
    // IllegalStateException before any remote call.
    Assert.state(refreshToken.isPresent(), "User does not have a refresh token");
    AccessTokenResponse accessTokenResponse = refreshTokenExchangeEndpointRequestingAccessTokenProvider
        .getOn(
            new OAuth2RefreshTokenExchangeCommand(
                OAuth2Provider.BANKID,
                scope,
                refreshToken.get()
            ),
            ctx
        );
    // The fetch gets the access and refresh tokens from the new exchange response, not the refresh
    // token that was read from the user's properties.
    BankIDProfileResult response = bankIDUserProfileFetcher
        .fetchProfileInfo(
            ctx,
            accessTokenResponse.getTokens().getAccessToken().getValue(),
            accessTokenResponse.getTokens().getRefreshToken().getValue(),
            scope
        );
    PersonEditationCommand newPersonData = bankIDUserDataPopulator.populate(ctx, response);
    // The merge is attributed to the BankID provider user with absolute authenticity, as with
    // account creation at login.
    UserAuthentication bankIDCurrentAuth = CurrentAuth.createWithAbsoluteAuthenticity(bankIDUserProvider.get());
    // The merger combines the freshly populated data with the stored user and returns the
    // resulting user.
    return userMerger.merge(
        ctx,
        bankIDCurrentAuth,
        newPersonData,
        user
    );
  }
}
