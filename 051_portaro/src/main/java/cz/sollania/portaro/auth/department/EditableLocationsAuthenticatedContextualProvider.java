/*
 * Gives the locations the signed-in user may edit in a context department. It chains two lookups:
 * the editable departments provider gives the departments for the authentication and context, and
 * the relation loader gives their locations in one call.
 */
package cz.sollania.portaro.auth.department;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.location.DepartmentLocationRelationLoader;
import cz.sollania.portaro.location.Location;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Lokace oddeleni, ve kterych smi prihlaseny uzivatel editovat.
 */
@RequiredArgsConstructor
public class EditableLocationsAuthenticatedContextualProvider implements AuthenticatedContextualProvider<Department, List<Location>> {

    /**
     * The same kind of provider as the editable departments one, so the rules for departments also
     * set which locations can be edited.
     */
    @NonNull private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsProvider;
    @NonNull private final DepartmentLocationRelationLoader departmentLocationRelationLoader;

    @Override
    public List<Location> getOn(UserAuthentication auth, Department ctx) {
        // The locations depend only on the departments the provider returns, so any change in how
        // editable departments are found changes this list too.
        return departmentLocationRelationLoader.getAllByDepartments(editableDepartmentsProvider.getOn(auth, ctx));
    }
}
