package cz.sollania.portaro.location;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Default location of a department: the location set in the department's setting; without the
 * setting, the first location of the department; null when the department has no location.
 */
@RequiredArgsConstructor
public class SmartDefaultLocationDepartmentedProvider implements ContextualProvider<Department, Location> {

    @NonNull private final ContextualProvider<Department, @Nullable Integer> defaultLocationIdDepartmentedProvider;
    @NonNull private final ByIdLoadable<Location, Integer> locationLoader;
    @NonNull private final DepartmentLocationRelationLoader departmentLocationRelationLoader;

    @Override
    public @Nullable Location getOn(Department ctx) {
        Integer locationId = defaultLocationIdDepartmentedProvider.getOn(ctx);
        if (locationId != null) {
            return locationLoader.getById(locationId);
        }
        List<Location> departmentLocations = departmentLocationRelationLoader.getAllByDepartments(List.of(ctx));
        return departmentLocations.isEmpty() ? null : departmentLocations.getFirst();
    }
}
