package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.With;

/**
 * Input for one extension: who is extended, who performs it, under which authentication and
 * department. Copies with one field changed come from the generated with-methods.
 */
@Value
@RequiredArgsConstructor
@With
public class RegistrationPeriodExtensionCommand {
    @NonNull
    User extendedUser;
    @NonNull
    BasicUser extenderUser;
    @NonNull
    UserAuthentication currentAuth;
    @NonNull
    Department department;
}
