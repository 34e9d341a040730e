/*
 * Carries the user, the department and the current authentication to a user soft deleter;
 * ReaderDeleter sends one only when every role of the user is a reader role.
 */
package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;

public record UserSoftDeletionCommand(
        @NonNull BasicUser user,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {
}
