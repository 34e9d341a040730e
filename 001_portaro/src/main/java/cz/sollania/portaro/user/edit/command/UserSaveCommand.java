package cz.sollania.portaro.user.edit.command;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Pozadavek na ulozeni uzivatele: kdo (currentAuth) a v jakem oddeleni (ctx) uklada.
 */
public record UserSaveCommand<USER extends User>(
        @NonNull USER user,
        @NonNull Department ctx,
        @NonNull UserAuthentication currentAuth
) {
}
