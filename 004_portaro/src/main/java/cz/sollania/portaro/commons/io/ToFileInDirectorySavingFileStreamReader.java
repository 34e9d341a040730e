/*
 * Resolves a target file inside a fixed directory for the abstract stream-saving reader. It
 * rejects names that resolve outside that directory and, by default, creates the missing directory
 * and empty file before writing. Existing files are reused.
 */
package cz.sollania.portaro.commons.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Path;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ToFileInDirectorySavingFileStreamReader extends ToAbstractFileSavingFileStreamReader {

    /**
     * When set to false, a missing file causes FileNotFoundException, wrapped as a
     * RuntimeException.
     */
    private boolean createFileIfNotExists = true;

    private final @NonNull String directory;

    public void setCreateFileIfNotExists(boolean createFileIfNotExists) {
        this.createFileIfNotExists = createFileIfNotExists;
    }

    @Override
    protected File getFile(String filename) {
        try {
            File file = new File(directory, filename);
            // The check uses canonical paths, so "../x" is rejected, and so is a name such as "."
            // that resolves to the directory itself.
            if (!isInDirectory(new File(directory, ""), file)) {
                throw new IllegalArgumentException(String.format("File name %s resolves outside of directory %s", filename, directory));
            }
            if (!file.exists()) {
                if (!createFileIfNotExists) {
                    throw new FileNotFoundException(String.format("File %s does not exist", file.getAbsolutePath()));
                }

                log.debug("Creating new file {} for saving stream", file.getAbsolutePath());
                File dir = new File(directory);
                if (!dir.exists()) {
                    // The directories are created only when the file is missing, just before the
                    // empty file is created.
                    dir.mkdirs();
                }

                file.createNewFile();
            } else {
                log.debug("Reused existing file {} for saving stream", file.getAbsolutePath());
            }
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean isInDirectory(File dir, File file) throws IOException {
        Path dirPath = dir.getCanonicalFile().toPath();
        Path filePath = file.getCanonicalFile().toPath();
        // Path.startsWith compares whole name elements, so /data2/x does not count as inside
        // /data.
        return filePath.startsWith(dirPath) && !filePath.equals(dirPath);
    }
}
