/*
 * Wraps another user saver and allows the save only after a permission check. Creating a user
 * needs a create permission, with a separate one for Software users. Editing a persisted user
 * needs USER_EDIT with that user as subject. Because the check runs first, a denial thrown by
 * throwIfCannot stops the call before target.save, so nothing is persisted.
 */
package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.user.Software;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class SecuredUserSaver implements Saver<UserSaveCommand<?>, User> {

    @NonNull private final Saver<UserSaveCommand<?>, User> target;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;

    @Override
    public @NonNull User save(@NonNull UserSaveCommand<?> saveRequest) {
        // Must precede the delegate call; swapping the two would persist the user before
        // permission is checked.
        checkPermissions(saveRequest);
        return target.save(saveRequest);
    }

    private void checkPermissions(UserSaveCommand<?> saveRequest) {
        // A user without a persisted id is being created.
        if (!DataUtils.isPersisted(saveRequest.user())) {
            // SOFTWARE users need their own create permission.
            if (saveRequest.user() instanceof Software) {
                // The subject is null because no stored user exists yet; the decision rests only
                // on the auth and the context department.
                securityManager.throwIfCannot(
                        SecurityActions.SOFTWARE_USER_CREATE,
                        saveRequest.currentAuth(),
                        saveRequest.ctx(),
                        null
                );
            } else {
                securityManager.throwIfCannot(
                        SecurityActions.USER_CREATE,
                        saveRequest.currentAuth(),
                        saveRequest.ctx(),
                        null
                );
            }
        } else {
            // The user being saved is passed as subject, so the edit rule can judge that
            // particular user.
            securityManager.throwIfCannot(
                    SecurityActions.USER_EDIT,
                    saveRequest.currentAuth(),
                    saveRequest.ctx(),
                    saveRequest.user()
            );
        }
    }

}
