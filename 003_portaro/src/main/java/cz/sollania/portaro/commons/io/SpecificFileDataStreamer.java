package cz.sollania.portaro.commons.io;

import jakarta.annotation.Nullable;

import lombok.NonNull;

public interface SpecificFileDataStreamer {
    /**
     * Stream data for a blob associated with object of ID {@code objectId} into {@code streamConsumer}.
     *
     * @param filename file name of the streamed file.
     * @param range    a subset of bytes to be returned.
     */
    void streamData(@NonNull Long objectId, @NonNull String fileUuid, @NonNull FileStreamConsumer streamConsumer, @Nullable String filename, @Nullable BytesRange range);

}
