package cz.sollania.portaro.exemplar.location;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Location offered for a new exemplar: the default location of the current department (if the
 * user may edit that department), else the first default location of the user's editable
 * departments, else the first location of those departments; null when there is none.
 */
@RequiredArgsConstructor
public class MostSuitableEditableLocationAuthenticatedContextualProvider implements AuthenticatedContextualProvider<Department, Location> {

    @NonNull private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsAuthenticatedContextualProvider;
    @NonNull private final ContextualProvider<Department, Location> defaultLocationDepartmentedProvider;
    @NonNull private final DepartmentLocationRelationLoader departmentLocationRelationLoader;

    @Override
    public @Nullable Location getOn(UserAuthentication auth, Department ctx) {
        List<Department> editableDepartments = editableDepartmentsAuthenticatedContextualProvider.getOn(auth, ctx);
        List<Department> ordered = new ArrayList<>(editableDepartments.size() + 1);
        if (editableDepartments.contains(ctx)) {
            ordered.add(ctx);
        }
        ordered.addAll(editableDepartments);
        List<Location> editableLocations = departmentLocationRelationLoader.getAllByDepartments(editableDepartments);
        for (Department department : ordered) {
            Location defaultLocation = defaultLocationDepartmentedProvider.getOn(department);
            if (defaultLocation != null && editableLocations.contains(defaultLocation)) {
                return defaultLocation;
            }
        }
        return editableLocations.isEmpty() ? null : editableLocations.getFirst();
    }
}
