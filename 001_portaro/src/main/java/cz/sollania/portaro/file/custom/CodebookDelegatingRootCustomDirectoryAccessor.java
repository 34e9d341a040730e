/*
 * Finds a department's root custom directory by passing the department's id to the codebook,
 * because a root custom directory is keyed by the id of its department.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.department.Department;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CodebookDelegatingRootCustomDirectoryAccessor implements RootCustomDirectoryAccessor {

    @NonNull private final Codebook<RootCustomDirectory, Integer> rootCustomDirectoryLoader;

    @Override
    public RootCustomDirectory getByDep(Department department) {
        return rootCustomDirectoryLoader.getById(department.getId());
    }
}
