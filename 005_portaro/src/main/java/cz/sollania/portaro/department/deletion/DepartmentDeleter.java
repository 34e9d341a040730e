/*
 * Contract for deleting a department on behalf of the acting user and department, as a deletion
 * command describes.
 */
package cz.sollania.portaro.department.deletion;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

public interface DepartmentDeleter {

    void deleteDepartment(UserAuthentication currentAuth, Department currentDepartment, DepartmentDeletionCommand departmentDeletionCommand);

}
