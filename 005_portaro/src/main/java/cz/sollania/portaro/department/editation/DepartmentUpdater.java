/*
 * Contract for applying an edit request to a department, with ctx as context and the caller's
 * authentication, returning the updated department.
 */
package cz.sollania.portaro.department.editation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;

public interface DepartmentUpdater {

    Department updateDepartment(UserAuthentication currentAuth, Department ctx, DepartmentEditationRequest departmentEditationRequest);
}
