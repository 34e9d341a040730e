/*
 * Input for the confirmation flow, built by the confirm endpoint from the request's tender,
 * supplier, authentication and department.
 */
package cz.sollania.portaro.pops.agreement;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

public record AgreementProcessConfirmationCommand(

        @NonNull Integer tenderId,
        @NonNull User supplier,
        @NonNull UserAuthentication currentAuth,
        @NonNull Department ctx

) { }
