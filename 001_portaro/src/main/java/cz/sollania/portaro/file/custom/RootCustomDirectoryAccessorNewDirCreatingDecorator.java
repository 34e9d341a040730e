/*
 * Wraps another root custom directory accessor. When that accessor throws ItemNotFoundException
 * for a department, a top-level directory named after the department is created and saved as the
 * department's root custom directory, both in one transaction.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreateCommand;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * A department without a root custom directory gets a new (top) one, with the default access type, on first access.
 */
@RequiredArgsConstructor
public class RootCustomDirectoryAccessorNewDirCreatingDecorator implements RootCustomDirectoryAccessor {

    @NonNull private final RootCustomDirectoryAccessor delegate;
    @NonNull private final Saver<RootCustomDirectory, RootCustomDirectory> rootCustomDirectorySaver;
    @NonNull private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
    @NonNull private final ParentableDirectoryCreator parentableDirectoryCreator;
    @NonNull private final TransactionTemplate transactionTemplate;

    @Override
    public RootCustomDirectory getByDep(Department department) {
        try {
            return delegate.getByDep(department);
        } catch (ItemNotFoundException e) {
            RootCustomDirectory created = transactionTemplate.execute(_ -> {
                // The new directory takes the department's name and the access type the default
                // provider gives at the time of creation.
                ParentableDirectory directory = parentableDirectoryCreator.create(ParentableDirectoryCreateCommand.ofNewTopDirectory(department.getName(), defaultFileAccessTypeProvider.get()));
                // The saver's return value, not the value built here, is what the caller gets.
                return rootCustomDirectorySaver.save(new RootCustomDirectory(department.getId(), directory));
            });
            // The transaction template may return null; requireNonNull turns that into a
            // NullPointerException instead of returning null.
            return Objects.requireNonNull(created);
        }
    }
}
