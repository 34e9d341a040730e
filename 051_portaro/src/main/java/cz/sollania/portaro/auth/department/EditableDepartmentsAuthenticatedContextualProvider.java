/*
 * Gives the departments the signed-in user may edit in a context department. It takes the subtrees
 * of the user's departments from the loader and hands them, together with the context, to the
 * department accessor's root filter.
 */
package cz.sollania.portaro.auth.department;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Oddeleni, ve kterych smi prihlaseny uzivatel editovat, omezena na rodinu kontextoveho oddeleni.
 */
@RequiredArgsConstructor
public class EditableDepartmentsAuthenticatedContextualProvider implements AuthenticatedContextualProvider<Department, List<Department>> {

    /**
     * Its subtrees, each user department with everything below it, are what the editing rights
     * cover.
     */
    @NonNull private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;

    @Override
    public List<Department> getOn(UserAuthentication auth, Department ctx) {
        // The context department is passed first; the accessor does the filtering.
        return departmentAccessor.getRootFilteredDepartments(ctx, currentAuthEditableDepartmentsLoader.getSubtreesByAuth(auth));
    }
}
