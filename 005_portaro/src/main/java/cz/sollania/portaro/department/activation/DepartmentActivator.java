/*
 * Contract for activating a department from a command, given the current user's authentication and
 * department.
 */
package cz.sollania.portaro.department.activation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.ActivationCommand;

public interface DepartmentActivator {
    void activateDepartment(UserAuthentication currentAuth, Department currentDepartment, ActivationCommand<Department> activationCommand);
}
