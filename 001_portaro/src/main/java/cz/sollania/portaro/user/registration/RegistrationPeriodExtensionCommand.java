/*
 * Immutable request to extend a user's registration, naming who is extended, who extends, the
 * authentication and the department.
 */
package cz.sollania.portaro.user.registration;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.Value;
import lombok.With;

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

    /**
     * Extend even when a discount request of the user waits for approval.
     */
    boolean ignoreDiscountRequest;

    public User extendedUser() {
        return extendedUser;
    }

    public BasicUser extenderUser() {
        return extenderUser;
    }

    public UserAuthentication currentAuth() {
        return currentAuth;
    }

    /**
     * The department is exposed under the name ctx rather than by its field name.
     */
    public Department ctx() {
        return department;
    }

    public boolean ignoreDiscountRequest() {
        return ignoreDiscountRequest;
    }
}
