/*
 * Contract for fetching the SOL persons that belong to a given department.
 */
package cz.sollania.portaro.ext.sol;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sol.datatypes.SolUser;

import java.util.List;

public interface SolDepartmentedClient {
    List<SolUser> getSolPersons(Department department);
}
