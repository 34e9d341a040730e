/*
 * Finds a custom file by id by trying the same directory path and filename for each department in
 * the parents chain of the id's department, returning the first hit. An empty result means that no
 * department in the chain has the file.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.object.repo.ByIdAndByIdOptLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ByIdOptLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Custom file of the department in the id, or, when the department has no such file, of the
 * nearest superior department that has it.
 */
@RequiredArgsConstructor
public class HierarchyTraversingCustomFileLoader implements ByIdAndByIdOptLoadable<CustomFile, String> {

    @NonNull private final ByIdLoadable<Department, Integer> departmentLoader;
    @NonNull private final DepartmentAccessor departmentAccessor;
    @NonNull private final ByIdOptLoadable<CustomFile, String> customFileLoader;

    @Override
    public Optional<CustomFile> findById(@NonNull String id) {
        // An id not in the form department/directory/filename throws IllegalArgumentException here
        // instead of giving an empty result.
        CustomFile.CustomFileId customFileId = CustomFile.parseId(id);
        Department department = departmentLoader.getById(customFileId.departmentId());
        // Departments are tried in the order the accessor lists them. For id "5/design/logo.png"
        // and a chain listing 5 then 1, the loader is asked for "5/design/logo.png" and then for
        // "1/design/logo.png", stopping at the first that is found.
        for (Department chainDepartment : departmentAccessor.getAllByScope(department, HierarchyLoadScope.PARENTS_CHAIN)) {
            Optional<CustomFile> customFile = customFileLoader.findById(CustomFile.createId(chainDepartment.getId(), customFileId.directoriesPath(), customFileId.filename()));
            if (customFile.isPresent()) {
                return customFile;
            }
        }
        return Optional.empty();
    }

    @Override
    public Class<CustomFile> getItemClass() {
        return CustomFile.class;
    }
}
