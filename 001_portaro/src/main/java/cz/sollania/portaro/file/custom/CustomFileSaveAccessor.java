/*
 * Saves bytes as a department's custom file in a named subdirectory of its root custom directory.
 * Inside one transaction run under the side-thread authentication isolator, it finds or creates
 * the subdirectory. It then either replaces the data of the existing custom file with that id or
 * creates a new file in the subdirectory. After the transaction, the file's stored text data is
 * reset to null and a custom file value is built from the result.
 */
package cz.sollania.portaro.file.custom;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.IdentifiedData;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileCreateCommand;
import cz.sollania.portaro.file.LoadedIdentifiedFileCreator;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreateCommand;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Saves data as a custom file of a department: the custom file of that name gets the new data, or
 * a new file is made in the named subdirectory of the department's root custom directory, the
 * subdirectory created when missing. The file is saved under the system user's login in a side
 * thread; the text stored from its former data is cleared.
 */
@RequiredArgsConstructor
public class CustomFileSaveAccessor {

    @NonNull private final RootCustomDirectoryAccessor rootCustomDirectoryAccessor;
    @NonNull private final DirectoryLoader directoryLoader;
    @NonNull private final ByIdLoadable<CustomFile, String> customFileLoader;
    @NonNull private final ByIdLoadable<IdentifiedFile, Long> identifiedFileLoader;
    @NonNull private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;
    @NonNull private final TransactionTemplate transactionTemplate;
    @NonNull private final ParentableDirectoryCreator parentableDirectoryCreator;
    @NonNull private final LoadedIdentifiedFileCreator loadedIdentifiedFileCreator;
    @NonNull private final SideThreadAuthenticationIsolator sideThreadAuthenticationIsolator;
    @NonNull private final Saver<IdentifiedData<String>, ?> identifiedFileTextDataSaver;

    public CustomFile saveWithDirCreation(@NonNull Department department, @NonNull String directoryName, @NonNull String filename, byte @NonNull [] data, @Nullable Integer creatorId) {
        // The authentication used for replacing or creating comes from the isolator for the
        // department, not from the caller. The directory is resolved first, so it is created even
        // on the replace path, where it is not otherwise used.
        IdentifiedFile file = sideThreadAuthenticationIsolator.getAuthenticated(department, auth -> transactionTemplate.execute(_ -> {
            ParentableDirectory directory = getOrCreateDirectory(department, directoryName);
            // The existing custom file only supplies its stored file id; the full file is reloaded
            // by that id before its data is replaced. creatorId is used only when a new file is
            // created.
            return findExisting(department, directoryName, filename)
                    .map(existing -> loadedIdentifiedFileCreator.replaceData(identifiedFileLoader.getById(existing.getFileId()), data, auth, department))
                    .orElseGet(() -> loadedIdentifiedFileCreator.create(new IdentifiedFileCreateCommand(filename, data, creatorId, auth, department, directory)));
        }));
        // This runs outside the transaction. requireNonNull turns a null transaction result into a
        // NullPointerException before the text reset.
        identifiedFileTextDataSaver.save(IdentifiedData.ofNullData(Objects.requireNonNull(file).getId()));
        return new CustomFile(CustomFile.createId(department.getId(), directoryName, filename), directoryName, Objects.requireNonNull(file));
    }

    /**
     * Turns the loader's not-found exception into an empty Optional; any other exception passes
     * through.
     */
    private Optional<CustomFile> findExisting(Department department, String directoryName, String filename) {
        try {
            return Optional.of(customFileLoader.getById(CustomFile.createId(department.getId(), directoryName, filename)));
        } catch (ItemNotFoundException e) {
            return Optional.empty();
        }
    }

    private ParentableDirectory getOrCreateDirectory(Department department, String directoryName) {
        Integer rootDirectoryId = rootCustomDirectoryAccessor.getByDep(department).getDirectory().getId();
        // Only direct children of the root directory are searched, matched by exact,
        // case-sensitive name, so a directoryName containing a slash matches none of them and a
        // new child with that whole name is created. When several children share the name, the
        // first one returned is used.
        return directoryLoader.getAllChildrenByParent(rootDirectoryId).stream()
                .filter(directory -> directory.getName().equals(directoryName))
                .findFirst()
                .orElseGet(() -> parentableDirectoryCreator.create(ParentableDirectoryCreateCommand.ofNewDirectory(rootDirectoryId, directoryName, defaultFileAccessTypeProvider.get())));
    }

}
