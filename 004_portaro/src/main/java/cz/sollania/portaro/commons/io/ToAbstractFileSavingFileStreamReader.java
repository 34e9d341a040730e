/*
 * Writes an input stream into a file that the subclass chooses from the given name, and turns I/O
 * failures into unchecked exceptions.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.lang.Nullable;

@Slf4j
public abstract class ToAbstractFileSavingFileStreamReader implements FileStreamReader {

    protected abstract File getFile(String filename);

    @Override
    public void read(String filename, @Nullable Long size, InputStream inputStream) {
        // A null filename is replaced by "File" before the subclass resolves it.
        File file = getFile(ObjectUtil.firstNotNull(filename, "File"));
        try {
            log.info("Writting stream to file {}", file.getAbsolutePath());
            FileUtils.writeStreamToFile(file, inputStream);
        } catch (IOException e) {
            // The IOException is wrapped because the read signature declares no checked
            // exceptions.
            throw new RuntimeException(e);
        }
    }
}
