/*
 * Writes an incoming stream to a file whose location each subclass derives from the stream's
 * filename. The base class logs the target path, hands the write to FileUtils and rethrows IO
 * failures as unchecked exceptions.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.file.FileUtils;
import cz.sollania.portaro.commons.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

/**
 * {@link FileStreamConsumer} that store given stream to file
 * provided by subclass.
 *
 */
@Slf4j
public abstract class ToAbstractFileSavingFileStreamConsumer implements FileStreamConsumer {

    protected abstract File getFile(String filename);

    @Override
    public void consume(@NonNull StreamInfo info, @NonNull InputStream inputStream) {
        // getFile runs before any byte is written, so subclass side effects such as creating the
        // file come first. The name "File" is used only when the info's filename is null.
        final var tempFile = getFile(ObjectUtil.firstNotNull(info.filename(), "File"));
        try {
            log.info("Writting stream to file {}", tempFile.getAbsolutePath());
            FileUtils.writeStreamToFile(tempFile, inputStream, true);
        } catch (IOException e) {
            // IOException is wrapped because consume declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
