/*
 * Turns the departments of the authentication's active user into department sets by way of the
 * department accessor. One method returns the user's departments together with all their
 * subdepartments. The other returns the union of the families of the user's departments.
 */
package cz.sollania.portaro.auth.department;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.user.UserDepartmentsLoader;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Oddeleni aktivniho uzivatele prihlaseni (z user departments loaderu) rozsirena po strome oddeleni.
 */
@RequiredArgsConstructor
public class CurrentAuthDepartmentsLoaderByUserDepartmentsLoader implements CurrentAuthDepartmentsLoader {

    /**
     * Source of the active user's own departments; both methods load them anew on each call.
     */
    @NonNull private final UserDepartmentsLoader userDepartmentsLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;

    @Override
    public List<Department> getSubtreesByAuth(UserAuthentication auth) {
        // All of the user's departments are passed at once, so the accessor sees them together,
        // together with everything below them.
        return departmentAccessor.getAllSubdepartmentsIncludingThese(userDepartmentsLoader.getAllByUser(auth.getActiveUser()));
    }

    @Override
    public List<Department> getFamiliesByAuth(UserAuthentication auth) {
        // The set removes departments that appear in more than one family, going by Department
        // equality, and keeps the order in which they were first met. For example, for two user
        // departments in the same family, that family appears once.
        Set<Department> families = new LinkedHashSet<>();
        userDepartmentsLoader.getAllByUser(auth.getActiveUser()).forEach(department -> families.addAll(departmentAccessor.getFamily(department)));
        // The list returned is an unmodifiable copy, so callers cannot change it.
        return List.copyOf(families);
    }
}
