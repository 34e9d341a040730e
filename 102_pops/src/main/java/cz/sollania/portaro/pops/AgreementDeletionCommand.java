/*
 * Carries the agreement to delete plus the acting user's authentication and department, which the
 * deleter forwards unchanged into the save command.
 */
package cz.sollania.portaro.pops;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.pops.agreement.Agreement;

import lombok.NonNull;

public record AgreementDeletionCommand(
        @NonNull Agreement agreement,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx
)
{}
