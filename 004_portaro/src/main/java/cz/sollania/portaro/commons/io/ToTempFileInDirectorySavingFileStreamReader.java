/*
 * Writes each stream into a new temporary file named after the stream's name, and remembers the
 * last file so callers can retrieve it.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.file.FileUtils;

import java.io.File;
import java.io.IOException;

public class ToTempFileInDirectorySavingFileStreamReader extends ToAbstractFileSavingFileStreamReader {

    /**
     * The field is null until a read has run, and each later read replaces it.
     */
    private File tempFile;

    public File getFile() {
        return tempFile;
    }

    @Override
    protected File getFile(String filename) {
        String filenamePrefix = FileUtils.removeExtension(filename);
        // Names without an extension get the suffix ".dat".
        String filenameSuffix = FileUtils.tryParseExtension(filename).orElse("dat");

        try {
            tempFile = File.createTempFile(filenamePrefix, "." + filenameSuffix);
            // The file is deleted when the JVM exits.
            tempFile.deleteOnExit();

            return tempFile;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
