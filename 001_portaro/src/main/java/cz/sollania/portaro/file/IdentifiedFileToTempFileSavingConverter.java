/*
 * Copies stored files to disk by streaming each one's data through the given streamer into a fresh
 * temporary directory.
 */
package cz.sollania.portaro.file;

import cz.sollania.portaro.commons.io.FileDataStreamer;
import cz.sollania.portaro.id.IDdFile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import lombok.NonNull;

/**
 * Saves stored files into temporary files (e.g. for mail attachments); each temp file keeps the
 * original file name in its own temp directory and is deleted on JVM exit.
 */
public class IdentifiedFileToTempFileSavingConverter {

    public static List<File> convertAll(@NonNull List<? extends IDdFile> files, @NonNull FileDataStreamer fileDataStreamer) {
        // Files are streamed one after another; the result has one temp file per input, in the
        // same order.
        return files.stream().map(file -> convert(file, fileDataStreamer)).toList();
    }

    public static File convert(@NonNull IDdFile file, @NonNull FileDataStreamer fileDataStreamer) {
        // A lambda cannot assign a local variable, so the file is returned through this
        // one-element array.
        File[] result = new File[1];
        fileDataStreamer.streamData(file.getId(), null, (streamInfo, stream) -> {
            try {
                Path dir = Files.createTempDirectory("portaro-file-" + file.getId());
                // Only the last element of the streamed filename is kept, so a name such as
                // a/b.pdf is written as b.pdf inside the temp directory.
                Path target = dir.resolve(Path.of(streamInfo.filename()).getFileName().toString());
                Files.copy(stream, target, StandardCopyOption.REPLACE_EXISTING);
                target.toFile().deleteOnExit();
                dir.toFile().deleteOnExit();
                result[0] = target.toFile();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // Stays null if the streamer never invokes the callback; that case throws an exception
        // instead of returning null.
        if (result[0] == null) {
            throw new IllegalStateException("File %s was not streamed".formatted(file.getId()));
        }
        return result[0];
    }
}
