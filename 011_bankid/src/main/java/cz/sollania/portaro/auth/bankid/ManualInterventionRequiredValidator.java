/*
 * Guards BankID login by rejecting a user whose reader roles in the given department are all
 * blocked. It throws ManualInterventionRequiredException in that case and otherwise returns the
 * same user, so it can be used inline.
 */
package cz.sollania.portaro.auth.bankid;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ManualInterventionRequiredValidator {

  public User validOrThrow(Department ctx, User user) {
    // allMatch is true on an empty stream, so a user with no reader role in ctx is rejected just
    // like one whose only reader role is blocked; one unblocked reader role is enough to pass.
    if (user.roleStreamOn(ReaderRole.class, ctx)
        .allMatch(ReaderRole::getBlocked)) {
      throw new ManualInterventionRequiredException(user);
    }
    return user;
  }
}
