/*
 * Builds a hierarchy finder over departments whose parent step loads the department named by
 * parentId. A department with a null parentId has no parent, which ends the walk upward.
 */
package cz.sollania.portaro.department;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.hierarchy.HierarchyFinder;

import java.util.Optional;

import lombok.NonNull;

/**
 * Hierarchy finders over the department tree (parent = department of parentId).
 */
public class HierarchyFinderDepartmentedFactory {

    public static HierarchyFinder<Department> ofDepartment(@NonNull ByIdLoadable<Department, Integer> departmentLoader) {
        return new HierarchyFinder<>(department -> Optional.ofNullable(department.getParentId()).map(departmentLoader::getById));
    }
}
