/*
 * Contract for activating the department named in the command, on behalf of the current user and
 * the current department.
 */
package cz.sollania.portaro.domaineddepartment;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.ActivationCommand;

public interface DepartmentActivator {
    void activateDepartment(UserAuthentication currentAuth, Department currentDepartment, ActivationCommand<Department> activationCommand);
}
