package cz.sollania.portaro.commons.io;

import java.io.File;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * {@link FileStreamConsumer} that store given stream to file
 * created by given function from filename.
 *
 */
@RequiredArgsConstructor
public class ToFileSavingFileStreamConsumer extends ToAbstractFileSavingFileStreamConsumer {

    @NonNull private final Function<String, File> fileByFilenameCreator;

    private File tempFile;

    public File getFile() {
        return tempFile;
    }

    @Override
    protected File getFile(String filename)   {
        // Remembers the last created file so callers can find it via getFile() after consume. It
        // stays null before the first call.
        tempFile = fileByFilenameCreator.apply(filename);
        return tempFile;
    }

}
