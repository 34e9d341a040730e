package cz.sollania.portaro.user.edit.request;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.edit.validation.AllUserSaveRequestRequiredFieldsFilled;

import jakarta.validation.Valid;

import lombok.NonNull;

/**
 * Požadavek na uložení uživatele spolu s aktuální autentizací, aktuálním oddělením a příznaky vytvoření a aktivace.
 * Validuje se anotací {@link AllUserSaveRequestRequiredFieldsFilled}.
 *
 * @see AllUserSaveRequestRequiredFieldsFilled
 */
@AllUserSaveRequestRequiredFieldsFilled
public record UserSaveRequest<U extends User>(
        @Valid
        @NonNull U user,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department currentDepartment,
        boolean creation,
        boolean activation
) {
}
