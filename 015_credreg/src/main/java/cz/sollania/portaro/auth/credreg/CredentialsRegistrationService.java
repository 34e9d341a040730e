/*
 * Defines registration operations: find a user in a department from a map of request values,
 * validate a proposed username remotely, and set a username or password on a user under a given
 * verification, each returning a User.
 */
package cz.sollania.portaro.auth.credreg;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.validation.Validity;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.form.validation.RemoteValidationRequest;
import cz.sollania.portaro.user.User;

import java.util.Map;

public interface CredentialsRegistrationService {

    User setUsername(UserAuthentication verification, Department dp, User user, String username);

    User setPassword(UserAuthentication verification, Department dp, User user, String password);

    User authenticate(Department dp, Map<String,String> request);

    Validity validateUsername(RemoteValidationRequest<String> username);

}
