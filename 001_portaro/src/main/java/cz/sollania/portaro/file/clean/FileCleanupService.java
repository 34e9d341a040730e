/*
 * A clean-up run walks the data directory under the blob directory and turns each regular file
 * into its blob-relative path. It keeps only paths after the saved last path, sorts them, and
 * moves every path that is not among the stored paths to the to-delete directory. Progress is
 * saved every 1000 processed paths and cleared once the loop ends. Empty directories are removed
 * afterwards. restoreToDeleteFiles moves everything in the to-delete directory back to the data
 * directory.
 */
package cz.sollania.portaro.file.clean;

import cz.sollania.portaro.commons.io.LocalFilesystemService;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.commons.util.StringUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

/**
 * Moves files of the blob directory that no stored file refers to into the to_delete directory.
 * Files are processed in the order of their paths and the last processed path is saved now and
 * then, so an interrupted clean-up continues where it stopped.
 */
@Slf4j
@RequiredArgsConstructor
public class FileCleanupService {

    private static final int SAVE_PROGRESS_EVERY = 1000;

    @NonNull private final Provider<String> lastPathProvider;
    @NonNull private final CleanupFilesPathSettingNullSetter lastPathNullSetter;
    @NonNull private final Provider<LocalFilesystemService.@NonNull BlobDir> blobDirProvider;
    @NonNull private final LocalFilesystemService localFilesystemService;
    @NonNull private final FilePathsLoader filePathsLoader;
    @NonNull private final Saver<String, String> lastPathSaver;

    @SneakyThrows
    public void cleanupFiles() {
        Path blobDir = blobDirProvider.get().path();
        String lastPath = lastPathProvider.get();
        // All stored paths are loaded once into a set and checked against it for each file, so
        // memory grows with the number of stored files.
        Set<String> storedPaths = filePathsLoader.getAll();
        List<String> paths;
        try (Stream<Path> files = Files.walk(blobDir.resolve(LocalFilesystemService.DATA_DIR))) {
            // Paths pass through getFile so they take the same form as the stored paths. Only
            // paths strictly after the last path in string order are kept, e.g. with last path
            // x/b, x/b is skipped and x/c kept. Sorting is what makes the saved progress a valid
            // resume point.
            paths = files.filter(Files::isRegularFile)
                    .map(file -> localFilesystemService.getFile(blobDir.relativize(file).toString()).getBlobDirRelativeFilePath())
                    .filter(path -> StringUtil.isNullOrEmpty(lastPath) || path.compareTo(lastPath) > 0)
                    .sorted()
                    .toList();
        }
        int processed = 0;
        int moved = 0;
        for (String path : paths) {
            if (!storedPaths.contains(path)) {
                localFilesystemService.moveToToDeleteDir(localFilesystemService.getValidatedFile(path));
                moved++;
            }
            // The 1000th, 2000th and so on path is saved whether or not it was moved. An
            // interrupted run resumes after it and re-checks at most 999 paths.
            if (++processed % SAVE_PROGRESS_EVERY == 0) {
                lastPathSaver.save(path);
            }
        }
        // This is reached only when the loop completes. An exception skips the reset, so the next
        // run resumes after the last saved path.
        lastPathNullSetter.setNull();
        localFilesystemService.cleanupEmptyDirs(LocalFilesystemService.DATA_DIR);
        log.info("File clean-up finished: {} files checked, {} files without a stored file moved to {}", processed, moved, LocalFilesystemService.TO_DELETE_DIR);
    }

    /**
     * Undoes the moves to the to-delete directory and leaves the saved clean-up progress as it is.
     */
    public void restoreToDeleteFiles() {
        localFilesystemService.moveAllToDeleteToData();
        log.info("Files of {} restored to {}", LocalFilesystemService.TO_DELETE_DIR, LocalFilesystemService.DATA_DIR);
    }
}
