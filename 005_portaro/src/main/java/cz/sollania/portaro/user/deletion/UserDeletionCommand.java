package cz.sollania.portaro.user.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Pozadavek na smazani uzivatele. Priznaky ignore... povoluji smazani i pres dluh za registraci,
 * aktivni vypujcky a vazby na skupiny.
 */
public record UserDeletionCommand(
        @NonNull User user,
        @NonNull Department currentDepartment,
        @NonNull UserAuthentication currentAuth,
        boolean ignoreUserRegistrationDebt,
        boolean ignoreActiveUserLoans,
        boolean ignoreUserIsRepresentativeOfGroup,
        boolean ignoreUserIsMemberOfGroup,
        boolean ignoreGroupHasMembers
) {
}
