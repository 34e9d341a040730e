/*
 * Routes every chunked-upload call to one of two services, choosing between them by a boolean
 * provider. The condition is read again on every call, not fixed per upload. All calls of one
 * upload must therefore reach the same service while the condition stays the same. A handle
 * started on one service is unknown to the other.
 */
package cz.sollania.portaro.file.web;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.file.IdentifiedFile;

import java.io.IOException;
import java.nio.ByteBuffer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Uses the primary service while the condition holds (e.g. blob directory usable), else the fallback one.
 */
@RequiredArgsConstructor
public class FallbackingChunkedFileUploadService implements ChunkedFileUploadService {

    /**
     * Read on each call through current().
     */
    @NonNull private final Provider<@NonNull Boolean> primaryEnabled;
    @NonNull private final ChunkedFileUploadService primary;
    @NonNull private final ChunkedFileUploadService fallback;

    private ChunkedFileUploadService current() {
        // If the value changes between initChunkFileUpload and a later call, that later call
        // reaches a service that did not issue the handle.
        return primaryEnabled.get() ? primary : fallback;
    }

    @Override
    public @NonNull String initChunkFileUpload(@NonNull String filename, @NonNull Long fileSize, @NonNull Integer directoryId) throws IOException {
        // The returned handle belongs to whichever service was current at this moment.
        return current().initChunkFileUpload(filename, fileSize, directoryId);
    }

    @Override
    public void writeTo(@NonNull String chunkedFileHandle, @NonNull BytesRange range, @NonNull ByteBuffer content) throws IOException {
        // Writes only reach the right temp file if the same service is still current.
        current().writeTo(chunkedFileHandle, range, content);
    }

    @Override
    public @NonNull IdentifiedFile finishWriting(@NonNull String chunkedFileHandle, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws IOException {
        // Finishing also depends on the same service being chosen as for the rest of the upload.
        return current().finishWriting(chunkedFileHandle, ctx, currentAuth);
    }
}
