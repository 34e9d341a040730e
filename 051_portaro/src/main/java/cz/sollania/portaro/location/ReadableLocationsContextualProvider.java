/*
 * Collects the locations linked to the context department or to any of its subdepartments. It
 * expands the department into its subtree and asks the relation loader for the locations of all
 * those departments at once.
 */
package cz.sollania.portaro.location;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Locations of the context department and of all its subdepartments.
 */
@RequiredArgsConstructor
public class ReadableLocationsContextualProvider implements ContextualProvider<Department, List<Location>> {

    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final DepartmentLocationRelationLoader departmentLocationRelationLoader;

    @Override
    public List<Location> getOn(Department ctx) {
        // With the database loader, a location shared by several departments of the subtree
        // appears once, and the results are sorted by order.
        return departmentLocationRelationLoader.getAllByDepartments(departmentAccessor.getAllSubdepartmentsIncludingThis(ctx));
    }
}
