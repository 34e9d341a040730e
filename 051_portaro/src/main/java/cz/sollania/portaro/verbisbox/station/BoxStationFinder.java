package cz.sollania.portaro.verbisbox.station;

import cz.sollania.portaro.department.Department;

import java.util.List;

public interface BoxStationFinder {

    /**
     * Stations placed at the department or at its subdepartments.
     */
    List<BoxStation> findAllOfDepartment(Department department);
}
