package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The root of the department tree (the department without a parent), whatever department the
 * configuration names as root.
 */
@RequiredArgsConstructor
public class RealRootDepartmentProvider implements Provider<@NonNull Department> {

    @NonNull private final AllValuesProvider<Department> departmentLoader;

    @Override
    public @NonNull Department get() {
        return departmentLoader.getAll().stream()
                .filter(Department::isRoot)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("There is no root department (def_pujc row with fk_nadr null)"));
    }
}
