/*
 * Contract for creating a department from a command, given the current department and
 * authentication, and returning the created department.
 */
package cz.sollania.portaro.department.creation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

public interface DepartmentCreator {

    public Department createDepartment(DepartmentCreationCommand creationCommand, Department currentDepartment, UserAuthentication currentAuth);

}
