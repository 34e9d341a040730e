package cz.sollania.portaro.file.web;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;

import java.io.IOException;
import java.nio.ByteBuffer;

import lombok.NonNull;

/**
 * Upload of a big file in chunks: start (gives a handle), chunks written by their byte ranges, finish (stores the file).
 */
public interface ChunkedFileUploadService {

    /**
     * @return handle of the upload, for the next calls
     */
    @NonNull String initChunkFileUpload(@NonNull String filename, @NonNull Long fileSize, @NonNull Integer directoryId) throws IOException;

    void writeTo(@NonNull String chunkedFileHandle, @NonNull BytesRange range, @NonNull ByteBuffer content) throws IOException;

    @NonNull IdentifiedFile finishWriting(@NonNull String chunkedFileHandle, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws IOException;
}
