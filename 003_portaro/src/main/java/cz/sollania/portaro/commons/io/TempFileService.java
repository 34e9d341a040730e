package cz.sollania.portaro.commons.io;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;

/**
 * Service for temporal file creating. You can register new temp file, check for its existence, clean up it.
 *
 * @param <T> type of temp file
 */
public interface TempFileService<T extends TempFileService.TmpFile> {

    /**
     * Length of a UUID in its standard textual form, for example 8-4-4-4-12 hex digits plus four
     * hyphens is 36.
     */
    int UUID_LENGTH = 36;

    /**
     * A temp file name is split into a UUID part and a suffix part, so getFilename is expected to
     * be the two joined together.
     */
    interface TmpFile {

        Path getPath();

        String getFilename();

        String getUuidPart();

        String getSuffixPart();

    }

    /**
     * Create empty file that will be used to store reconstructed file content and store there data stream. This file
     * is used to make seekable file processing.
     *
     * @param fileId    uuid value used as file name so that we have link ID of original file associated with temp location with file content
     * @param size      size of file that will be created
     * @param extension extension of temp file
     * @return description of temp file
     * @throws IOException
     */
    @NonNull
    T createTmpFile(@NonNull UUID fileId, long size, @NonNull String extension) throws IOException;

    /**
     * Find temp file
     *
     * @param filename file to find
     * @return temp file
     */
    Optional<T> findTmpFile(@NonNull String filename) throws IOException;

    /**
     * Find temp file to delete it
     *
     * @param filename file to delete
     */
    void cleanUpTmpFile(@NonNull String filename);
}
