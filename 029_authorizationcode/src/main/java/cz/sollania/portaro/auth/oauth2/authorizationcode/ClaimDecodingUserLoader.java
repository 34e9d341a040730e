/*
 * Resolves the local user for an OAuth2 authorization-code login by reading the e-mail claim from
 * the ID token and searching users by that address. Both public methods ignore the authentication
 * request and take the same path: getEmail decodes the token, then the private getOptionalUser
 * runs an e-mail search that expects at most one hit. getUser turns a missing user into
 * ExternallyAuthenticatedUserIsNotInLocalException, while getOptionalUser returns an empty
 * Optional.
 */
package cz.sollania.portaro.auth.oauth2.authorizationcode;

import static java.util.Objects.requireNonNull;

import cz.sollania.portaro.auth.MoreThanOneUserWithGivenIdentifierException;
import cz.sollania.portaro.auth.external.ExternallyAuthenticatedUserIsNotInLocalException;
import cz.sollania.portaro.auth.oauth2.AuthUserLoader;
import cz.sollania.portaro.auth.oauth2.DepartmentedOAuth2AuthorizationCodeAuthenticationRequest;
import cz.sollania.portaro.auth.oauth2.accesstoken.OAuth2TokenResponse;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.token.ClaimsDecoder;
import cz.sollania.portaro.token.Oauth2JwtClaimFields;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class ClaimDecodingUserLoader implements AuthUserLoader {

  @NonNull
  private final ClaimsDecoder claimsDecoder;

  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

  @Override
  public User getUser(DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest,
      OAuth2TokenResponse tokenResponse) {
    final var email = getEmail(tokenResponse);
    return getOptionalUser(email)
        .orElseThrow(() -> new ExternallyAuthenticatedUserIsNotInLocalException(email, false));
  }

  @Override
  public Optional<User> getOptionalUser(
      DepartmentedOAuth2AuthorizationCodeAuthenticationRequest authRequest,
      OAuth2TokenResponse tokenResponse) {
    final var email = getEmail(tokenResponse);
    return getOptionalUser(email);
  }

  private Optional<User> getOptionalUser(String email) {
    try {
      return userSearchLoader
          .getMaxOne(StaticParamsModifier.of(UserConstants.SearchParams.EMAIL, List.of(email)));
    } catch (MoreThanOneItemFoundException e) {
      throw new MoreThanOneUserWithGivenIdentifierException(email);
    }
  }

  @NonNull
  private String getEmail(OAuth2TokenResponse tokenResponse) {
    final var claims = claimsDecoder
        .decodeActive(requireNonNull(tokenResponse.idToken(), "JWT token does not have an id token"));
    // The claim value is cast to String without a check, so a non-string value throws
    // ClassCastException.
    return (String) claims.getClaim(Oauth2JwtClaimFields.EMAIL);
  }
}
