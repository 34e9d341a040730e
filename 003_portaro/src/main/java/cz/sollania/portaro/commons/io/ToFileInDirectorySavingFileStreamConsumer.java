package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.object.Provider;

import java.io.File;
import java.io.IOException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * {@link FileStreamConsumer} that store given stream to file stored
 * in provided directory.
 * <p>
 * Directory is provided by provider so you ensure it may have
 * consistent state across different program runs.
 *
 */
@RequiredArgsConstructor
@Slf4j
public class ToFileInDirectorySavingFileStreamConsumer extends ToAbstractFileSavingFileStreamConsumer {

    /**
     * Always true, so a missing file is always created before the stream is written.
     */
    private final boolean createFileIfNotExists = true;
    @NonNull private final Provider<File> directoryProvider;

    @Override
    protected File getFile(String filename)   {
        try {
            final var dir = directoryProvider.get();
            if (!dir.exists()) {
                log.debug("Creating new directory {} for saving stream", dir.getAbsolutePath());
                // The result of mkdirs is ignored. A failure surfaces later when the file is
                // created or written.
                dir.mkdirs();
            }

            final var file = new File(dir, filename);

            // An existing file with the same name is reused, and the file-writing helper decides
            // whether it is overwritten.
            if (!file.exists() && createFileIfNotExists) {
                log.debug("Creating new file {} for saving stream", file.getAbsolutePath());
                file.createNewFile();
            }
            else {
                log.debug("Reused existing file {} for saving stream", file.getAbsolutePath());
            }

            return file;
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }

    }

}
