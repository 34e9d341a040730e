/*
 * Looks up users data from the UNOB endpoint configured for the given department.
 */
package cz.sollania.portaro.ext.unob;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.unob.datatypes.UnobUsersDataResponse;

public interface UnobDepartmentedClient {

    UnobUsersDataResponse getUsersData(Department department, String id);

}
