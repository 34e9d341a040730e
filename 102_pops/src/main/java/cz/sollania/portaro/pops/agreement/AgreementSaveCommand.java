/*
 * Carries the agreement to persist, with the authentication and department that AgreementSaver
 * also uses when saving its files.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public record AgreementSaveCommand(

        @NonNull Agreement agreement,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx

) { }
