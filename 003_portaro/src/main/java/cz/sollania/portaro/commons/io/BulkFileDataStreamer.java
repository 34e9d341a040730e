/*
 * Streams the data of several files, selected by id, with an optional byte range, into one
 * consumer.
 */
package cz.sollania.portaro.commons.io;

import jakarta.annotation.Nullable;

import java.util.List;

import lombok.NonNull;

public interface BulkFileDataStreamer {

    void streamData(@NonNull List<Long> ids, @Nullable BytesRange range, @NonNull final FileStreamConsumer streamConsumer);
}
