package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Library;

import lombok.NonNull;

/**
 * Links the library user {@code library} to {@code department} (via the department's record), done
 * in {@code ctx} by {@code currentAuth}.
 */
public record LibraryLinkToDepartmentCommand(
        @NonNull Library library,
        @NonNull Department department,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {
}
