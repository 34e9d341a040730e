/*
 * Finds the user linked to a BankID identifier by searching users on the stored service property
 * bankid/id with the given value. findUserByBankIDId returns empty when no user matches.
 * getUserByBankIDId turns that empty result into an IllegalStateException.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.MoreThanOneUserWithGivenIdentifierException;
import cz.sollania.portaro.commons.object.repo.MoreThanOneItemFoundException;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserConstants;
import cz.sollania.portaro.user.prop.UserServicePropertySearchProperty;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class BankIDUserLoader {

  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, User> userSearchLoader;

  public Optional<User> findUserByBankIDId(String id) {
    try {
      // The search must yield at most one user; a second match is reported as
      // MoreThanOneUserWithGivenIdentifierException naming the id, so an identifier shared by two
      // accounts is never resolved to either of them.
      return userSearchLoader.getMaxOne(
          StaticParamsModifier.of(
              UserConstants.SearchParams.USER_SERVICE_PROP,
              List.of(UserServicePropertySearchProperty.withoutValidity("bankid", "id", id))
          )
      );
    } catch (MoreThanOneItemFoundException e) {
      throw new MoreThanOneUserWithGivenIdentifierException(id);
    }
  }

  /**
   * For callers that require the link to exist; the exception message includes the id that was
   * looked up.
   */
  public User getUserByBankIDId(String id) {
    return findUserByBankIDId(id)
        .orElseThrow(() -> new IllegalStateException("User with BankID id (%s) not found".formatted(id)));
  }
}
