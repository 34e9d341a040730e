package cz.sollania.portaro.user.edit.handler;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Follow-up work after a user was saved (e.g. extending a new reader's registration); creation
 * tells whether the save created the user.
 */
public interface AfterSaveHandler<USER extends User> {

    void handle(@NonNull USER savedUser, @NonNull Department ctx, @NonNull UserAuthentication currentAuth, boolean creation);
}
