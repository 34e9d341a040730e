/*
 * Saves each stream to a new temp file in the system temp directory, named from the stream's
 * filename. The file is marked for deletion when the JVM exits, and the last file created is kept
 * for getFile.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.file.ParsedFilename;

import java.io.File;
import java.io.IOException;

import lombok.val;

/**
 * {@link FileStreamConsumer} that store given stream to temp file stored
 * in temp directory managed by system.
 *
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ToTempFileInDirectorySavingFileStreamConsumer extends ToAbstractFileSavingFileStreamConsumer {

    /**
     * Holds only the most recently created file and is null until consume has run.
     */
    private File tempFile;

    public File getFile() {
        return tempFile;
    }

    @Override
    protected File getFile(String filename)   {
        val parsedFileName = ParsedFilename.parse(filename);
        try {
            // createTempFile inserts a random part between prefix and suffix, so equal filenames
            // never clash. A filename with no extension gets the suffix ".dat".
            tempFile = File.createTempFile(parsedFileName.mainName(), "." + parsedFileName.extension().orElse("dat"));
            tempFile.deleteOnExit();
            return tempFile;
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
