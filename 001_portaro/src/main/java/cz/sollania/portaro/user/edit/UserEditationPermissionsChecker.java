/*
 * Before an editation is saved, picks one security action from the state of the edited user and
 * asks the security manager to enforce it for the current user and department. A user that is
 * already persisted is checked for editing, with the user as the subject. An unpersisted user is
 * checked for creation with no subject, and a software user has its own create action.
 */
package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.security.SecurityManager;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.sec.SecurityActions;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Checks, before an editation is saved, that the current user may create (not yet persisted user)
 * or edit the edited user.
 */
@RequiredArgsConstructor
public class UserEditationPermissionsChecker {

    @NonNull
    private final SecurityManager securityManager;

    public void check(@NonNull UserEditation<? extends UserEditationCommand, ? extends User> userEditation,
                      @NonNull Department currentDepartment,
                      @NonNull UserAuthentication currentAuth) {
        User user = userEditation.user();
        // Persistence is tested first, so the software-specific action applies only to creation;
        // editing an existing software user uses USER_EDIT.
        if (DataUtils.isPersisted(user)) {
            securityManager.throwIfCannot(SecurityActions.USER_EDIT, currentAuth, currentDepartment, user);
        } else if (user instanceof Software) {
            securityManager.throwIfCannot(SecurityActions.SOFTWARE_USER_CREATE, currentAuth, currentDepartment, null);
        } else {
            securityManager.throwIfCannot(SecurityActions.USER_CREATE, currentAuth, currentDepartment, null);
        }
    }
}
