package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Deletion of the reader accounts of a user. The ignore flags allow the deletion despite a debt on
 * the registration fee, active loans and the user's group relations.
 */
public record ReaderDeletionCommand(
        @NonNull User user,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth,
        boolean ignoreUserRegistrationDebt,
        boolean ignoreActiveUserLoans,
        boolean ignoreUserIsRepresentativeOfGroup,
        boolean ignoreUserIsMemberOfGroup
) {
}
