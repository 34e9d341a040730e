package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.command.UserEditationCommand;
import cz.sollania.portaro.user.edit.command.UserSaveCommand;
import cz.sollania.portaro.user.edit.validation.UserValidator;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class UserEditationFactory {

    @NonNull private final Saver<UserSaveCommand<?>, User> userSaver;
    @NonNull private final UserValidator userValidator;

    public <USER extends User> UserEditation<UserEditationCommand, USER> ofExistingUser(@NonNull USER user, @NonNull Department currentDepartment, @NonNull UserAuthentication currentAuth) {
        return new UserEditation<>(user, currentDepartment, currentAuth, UserEditationCommand::new, userSaver, userValidator);
    }
}
