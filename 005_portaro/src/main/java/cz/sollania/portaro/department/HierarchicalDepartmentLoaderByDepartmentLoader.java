package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.AllValuesProvider;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Builds the subtree of a department from the loaded departments (children by parentId, in the
 * loader's order); deleted departments are left out.
 */
@RequiredArgsConstructor
public class HierarchicalDepartmentLoaderByDepartmentLoader {

    @NonNull private final AllValuesProvider<Department> departmentLoader;

    public HierarchicalDepartment toHierarchical(@NonNull Department department) {
        return toHierarchical(department, departmentLoader.getAll());
    }

    private HierarchicalDepartment toHierarchical(Department department, List<Department> all) {
        List<HierarchicalDepartment> children = all.stream()
                .filter(candidate -> department.getId().equals(candidate.getParentId()))
                .filter(candidate -> !candidate.isDeleted())
                .filter(candidate -> !candidate.getId().equals(department.getId()))
                .map(child -> toHierarchical(child, all))
                .toList();
        return new HierarchicalDepartment(department, children);
    }
}
