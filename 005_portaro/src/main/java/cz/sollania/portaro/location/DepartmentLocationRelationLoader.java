package cz.sollania.portaro.location;

import cz.sollania.portaro.department.Department;

import java.util.List;

/**
 * Reads the department-location links (def_pujc_lok).
 */
public interface DepartmentLocationRelationLoader {

    /**
     * Locations linked to any of the given departments, each once.
     */
    List<Location> getAllByDepartments(List<Department> departments);

    /**
     * Departments linked to any of the given locations, each once.
     */
    List<Department> getAllByLocations(List<Location> locations);

}
