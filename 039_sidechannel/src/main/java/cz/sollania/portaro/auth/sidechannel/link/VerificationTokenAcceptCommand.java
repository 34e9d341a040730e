/*
 * Immutable carrier of the submitted token with the caller's authentication and department; all
 * three fields must be non-null.
 */
package cz.sollania.portaro.auth.sidechannel.link;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.Value;

@Value
public class VerificationTokenAcceptCommand {

    @NonNull
    String token;

    @NonNull
    UserAuthentication currentAuth;

    @NonNull
    Department currentDepartment;
}
