/*
 * Streams the data of the file with the given id, optionally limited to a byte range, into a
 * consumer.
 */
package cz.sollania.portaro.commons.io;

import jakarta.annotation.Nullable;

import lombok.NonNull;

public interface FileDataStreamer {
    void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull final FileStreamConsumer streamConsumer);
}
