package cz.sollania.portaro.location;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Saves a location with its departments: the links of an existing location are deleted, the
 * location is saved (a new one gets its id) and the links to the given departments are saved anew.
 */
@RequiredArgsConstructor
public class LocationWithDepartmentsDelegatingSaver implements Saver<LocationWithDepartments, LocationWithDepartments> {

    @NonNull private final DepartmentLocationRelationDeleter departmentLocationRelationDeleter;
    @NonNull private final Saver<Location, Location> locationSaver;
    @NonNull private final Saver<List<DepartmentLocationRelation>, List<DepartmentLocationRelation>> departmentLocationRelationSaver;

    @Override
    public @NonNull LocationWithDepartments save(@NonNull LocationWithDepartments locationWithDepartments) {
        Location location = locationWithDepartments.getLocation();
        if (location.getId() != null) {
            departmentLocationRelationDeleter.deleteByLocation(location);
        }
        Location savedLocation = locationSaver.save(location);
        List<Department> departments = locationWithDepartments.getDepartments();
        departmentLocationRelationSaver.save(ListUtil.convert(departments, department -> new DepartmentLocationRelation(department, savedLocation)));
        return new LocationWithDepartments(savedLocation, departments);
    }
}
