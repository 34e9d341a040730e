/*
 * Bundles an agreement whose confirmation is to be undone with the authentication and department
 * for AgreementDeconfirmer.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;

public record AgreementDeconfirmationCommand(

        @NonNull Agreement agreement,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx

) { }
