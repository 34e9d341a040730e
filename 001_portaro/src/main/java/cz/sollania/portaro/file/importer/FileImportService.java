/*
 * Imports a filesystem directory tree into a stored directory, saving each regular readable file
 * through the saver on behalf of the given user. importFiles checks the path and loads the target
 * directory, then importDirectory walks the tree depth first. It reuses or creates a same-named
 * subdirectory for each child directory and returns how many files it saved. Files are saved one
 * at a time, so if one fails, the files saved before it stay saved, and a later run skips them by
 * name.
 */
package cz.sollania.portaro.file.importer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.ByteArrayLoadedIdentifiedFile;
import cz.sollania.portaro.file.FileAccessType;
import cz.sollania.portaro.file.FileSearchParams;
import cz.sollania.portaro.file.IdentifiedFile;
import cz.sollania.portaro.file.IdentifiedFileImpl;
import cz.sollania.portaro.file.directory.DirectoryLoader;
import cz.sollania.portaro.file.directory.ParentableDirectory;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreateCommand;
import cz.sollania.portaro.file.directory.ParentableDirectoryCreator;
import cz.sollania.portaro.file.security.IdentifiedFileSaveCommand;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.StaticParamsModifier;
import cz.sollania.portaro.user.User;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

/**
 * Import souborů z adresáře souborového systému do adresáře souborů. Podadresáře se importují
 * rekurzivně do stejnojmenných podadresářů cílového adresáře (chybějící se vytvoří s výchozím
 * typem přístupu). Soubor, jehož název už v cílovém adresáři je, se přeskočí.
 */
@Slf4j
@RequiredArgsConstructor
public class FileImportService {

    /**
     * Creates missing subdirectories with the access type from the default provider.
     */
    @NonNull private final ParentableDirectoryCreator parentableDirectoryCreator;
    @NonNull private final DirectoryLoader directoryLoader;
    /**
     * Receives each imported file together with its data and the caller's authentication and
     * department.
     */
    @NonNull private final Saver<IdentifiedFileSaveCommand, IdentifiedFile> loadedIdentifiedFileSaver;
    /**
     * Lists the files already in a target directory so that existing names can be skipped.
     */
    @NonNull private final PageSearchLoader<MapBackedParams, IdentifiedFile, RangePaging> fileSearchLoader;
    @NonNull private final Provider<@NonNull FileAccessType> defaultFileAccessTypeProvider;

    public void importFiles(@NonNull File filesystemDirectory, @NonNull Integer directoryId, @NonNull User activeUser,
                            @NonNull UserAuthentication currentAuth, @NonNull Department ctx) {
        // On JDK 25 an empty path names the working directory, so it is refused by its path.
        Assert.isTrue(!filesystemDirectory.getPath().isEmpty() && filesystemDirectory.isDirectory(), () -> "%s is not a readable directory".formatted(filesystemDirectory));
        ParentableDirectory directory = directoryLoader.getById(directoryId);
        // Returns the total for the whole tree, including all nested directories.
        int count = importDirectory(filesystemDirectory, directory, activeUser, currentAuth, ctx);
        log.info("Imported {} files from {} into directory {}", count, filesystemDirectory, directoryId);
    }

    private int importDirectory(File filesystemDirectory, ParentableDirectory directory, User activeUser,
                                UserAuthentication currentAuth, Department ctx) {
        // listFiles returns null on an I/O error or a path that is not a directory, which is
        // turned into an exception instead of a silent empty import.
        File[] children = filesystemDirectory.listFiles();
        if (children == null) {
            throw new UncheckedIOException(new IOException("Cannot list directory " + filesystemDirectory));
        }
        // Sorting by path makes the import order, and therefore the order in which records are
        // created, the same on every run.
        Arrays.sort(children);

        // The existing names are loaded once per directory, before any of its files are imported.
        Set<String> existingFilenames = fileSearchLoader.getPage(RangePaging.forAll(), MapBackedParams.build(StaticParamsModifier.of(FileSearchParams.DIRECTORY, List.of(directory.getId()))))
                .getItems().stream()
                .map(IdentifiedFile::getFilename)
                .collect(Collectors.toSet());

        int count = 0;
        for (File child : children) {
            if (child.isDirectory()) {
                count += importDirectory(child, getOrCreateSubdirectory(directory, child.getName()), activeUser, currentAuth, ctx);
            } else if (child.isFile() && child.canRead() && !existingFilenames.contains(child.getName())) {
                importFile(child, directory, activeUser, currentAuth, ctx);
                count++;
            }
        }
        return count;
    }

    /**
     * Only direct children of the parent are searched, by exact name; if several share the name,
     * the first one returned is used.
     */
    private ParentableDirectory getOrCreateSubdirectory(ParentableDirectory parent, String name) {
        return directoryLoader.getAllChildrenByParent(parent.getId()).stream()
                .filter(child -> name.equals(child.getName()))
                .findFirst()
                .orElseGet(() -> parentableDirectoryCreator.create(ParentableDirectoryCreateCommand.ofNewDirectory(parent.getId(), name, defaultFileAccessTypeProvider.get())));
    }

    private void importFile(File file, ParentableDirectory directory, User activeUser, UserAuthentication currentAuth, Department ctx) {
        byte[] data;
        try {
            // The whole file is read into memory, so a single file must fit in the heap.
            data = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read file " + file, e);
        }
        // The recorded size is the number of bytes actually read, and the creator is the active
        // user.
        IdentifiedFileImpl header = IdentifiedFileImpl.createNewFile(file.getName(), data.length, activeUser.getId());
        header.setDirectory(directory);
        loadedIdentifiedFileSaver.save(new IdentifiedFileSaveCommand(new ByteArrayLoadedIdentifiedFile(header, data), currentAuth, ctx));
    }

}
