/*
 * Authentication failure raised when a user cannot finish BankID online login and must be handled
 * manually. It carries the affected user for whoever catches it. Its log message names the user's
 * id, and its user-facing text comes from the message code
 * login.bankid.CannotCompleteOnlineAuthentication.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.auth.AuthenticationException;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.user.User;

import lombok.Getter;
import lombok.NonNull;

public class ManualInterventionRequiredException extends AuthenticationException {

  /**
   * Exposes the affected user to handlers through the Lombok getter.
   */
  @Getter
  @NonNull
  private final User user;

  public ManualInterventionRequiredException(@NonNull User user) {
    super(
        "User %s cannot complete online authentication.".formatted(user.getId()),
        Texts.ofMessageCodedOrNative("login.bankid.CannotCompleteOnlineAuthentication"),
        2
    );
    this.user = user;
  }
}
