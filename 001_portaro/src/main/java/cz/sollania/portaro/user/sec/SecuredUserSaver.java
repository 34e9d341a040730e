package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.user.edit.request.UserSaveRequest;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Decorator that checks permissions before delegating; nothing reaches the target saver unless the
 * check passes.
 */
@Slf4j
@RequiredArgsConstructor
public class SecuredUserSaver implements Saver<UserSaveRequest<?>> {

    @NonNull private final Saver<UserSaveRequest<?>> target;
    @NonNull private final cz.sollania.portaro.security.SecurityManager securityManager;

    @Override
    public void save(UserSaveRequest<?> saveRequest) {
        // The check comes first, so a refused request throws before any save happens.
        checkPermissions(saveRequest);
        target.save(saveRequest);
    }

    private void checkPermissions(UserSaveRequest<?> saveRequest) {
        if (saveRequest.creation()) {
            // SOFTWARE users need their own create permission; the kind is compared as an exact,
            // case-sensitive string.
            if (saveRequest.user().getKind().equals("SOFTWARE")) {
                // Creation checks pass a null subject because the user being created is not yet a
                // subject to authorize against.
                securityManager.throwIfCannot(
                        SecurityActions.SOFTWARE_USER_CREATE,
                        saveRequest.currentAuth(),
                        saveRequest.currentDepartment(),
                        null
                );
            } else {
                securityManager.throwIfCannot(
                        SecurityActions.USER_CREATE,
                        saveRequest.currentAuth(),
                        saveRequest.currentDepartment(),
                        null
                );
            }
        } else {
            // Edits pass the edited user as subject, so department and representation rules can
            // apply to that user.
            securityManager.throwIfCannot(
                    SecurityActions.USER_EDIT,
                    saveRequest.currentAuth(),
                    saveRequest.currentDepartment(),
                    saveRequest.user()
            );
        }
    }

}
