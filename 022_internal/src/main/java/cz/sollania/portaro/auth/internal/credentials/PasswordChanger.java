/*
 * Sets user passwords through the user editing flow. setNewPasswordAndSave loads the user for the
 * given basic user and saves an edit carrying the new password under the given department and
 * authentication. changePassword first verifies the old password and then delegates to it.
 */
package cz.sollania.portaro.auth.internal.credentials;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.edit.UserEditationFactory;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class PasswordChanger {

    @NonNull
    private final PasswordChecker passwordChecker;
    @NonNull
    private final UserEditationFactory userEditationFactory;
    @NonNull
    private final UserByBasicUserLoader userLoader;

    public void setNewPasswordAndSave(Department currentDepartment, UserAuthentication currentAuth, BasicUser basicUser, String newPassword) {
        User user = userLoader.getUser(basicUser);
        userEditationFactory.ofExistingUser(user, currentDepartment, currentAuth)
                .setPassword(newPassword)
                .save();
    }

    public void changePassword(Department currentDepartment, User user, UserAuthentication currentAuth, String oldPassword, String newPassword) {
        // A wrong old password throws IllegalArgumentException before any edit is created, so
        // nothing is saved.
        if (!passwordChecker.check(oldPassword, user)) {
            throw new IllegalArgumentException("Cannot change password, incorrect old password");
        }
        // The User is passed as the BasicUser, so the saved edit starts from what userLoader
        // returns for it.
        setNewPasswordAndSave(currentDepartment, currentAuth, user, newPassword);
    }
}
