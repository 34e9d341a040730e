/*
 * Caps every range request at 4 MB before passing it to the delegate, while requests for a whole
 * file pass through unchanged.
 */
package cz.sollania.portaro.commons.io;

import jakarta.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.unit.DataSize;

/**
 * Limit the size of the partial content.
 */
@RequiredArgsConstructor
public class ChunkSizeLimitingFileDataStreamer implements FileDataStreamer {

    private static final DataSize PARTIAL_CONTENT_DEFAULT_CHUNK_SIZE = DataSize.ofMegabytes(4);

    @NonNull private final FileDataStreamer delegate;

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        if (range != null) {
            // For example, "0-" becomes 0..4194303. A suffix range such as "-500" has no start, so
            // clipLength leaves it as it is.
            range = range.clipLength(PARTIAL_CONTENT_DEFAULT_CHUNK_SIZE.toBytes());
        }
        delegate.streamData(id, range, streamConsumer);
    }
}
