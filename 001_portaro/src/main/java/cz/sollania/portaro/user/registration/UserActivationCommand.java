/*
 * Carries what acceptToken needs: the user to activate, the department the token is loaded for,
 * the authentication, and the token string from the link.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;

@Value
@RequiredArgsConstructor
public class UserActivationCommand {

    @NonNull
    BasicUser user;
    @NonNull
    Department currentDepartment;
    @NonNull
    UserAuthentication currentAuth;
    @NonNull
    String token;
}
