/*
 * Departments the signed-in user may work with in a context department. It keeps only those in
 * both the family of the context department and the union of the families of the user's
 * departments.
 */
package cz.sollania.portaro.auth.department;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Rodiny oddeleni prihlaseneho uzivatele, omezene na rodinu kontextoveho oddeleni.
 */
@RequiredArgsConstructor
public class FamilyModeAuthContextualDepartmentsLoader implements AuthContextualDepartmentsLoader {

    /**
     * Its getFamiliesByAuth gives the union of the families of the user's departments.
     */
    @NonNull private final CurrentAuthDepartmentsLoader currentAuthDepartmentsLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;

    @Override
    public List<Department> getAll(UserAuthentication currentAuth, Department ctx) {
        // A department outside the context's family never appears, even when it is in a family of
        // the user's departments.
        return ListUtil.intersection(departmentAccessor.getFamily(ctx), currentAuthDepartmentsLoader.getFamiliesByAuth(currentAuth));
    }
}
