/*
 * Finds a department's stations by taking all stations and keeping those placed at the department
 * or at any of its subdepartments.
 */
package cz.sollania.portaro.verbisbox.station;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Goes through all stations.
 */
@RequiredArgsConstructor
public class FullScanningBoxStationFinder implements BoxStationFinder {

    @NonNull private final AllValuesProvider<BoxStation> boxStationsProvider;
    @NonNull private final DepartmentAccessor departmentAccessor;

    @Override
    public List<BoxStation> findAllOfDepartment(Department department) {
        // The list includes the department itself. Matching uses List.contains, so it relies on
        // Department equality.
        List<Department> departments = departmentAccessor.getAllSubdepartmentsIncludingThis(department);
        // Every lookup goes through the full station list, one contains check per station.
        return boxStationsProvider.getAll().stream()
                .filter(station -> departments.contains(station.getDepartment()))
                .toList();
    }
}
