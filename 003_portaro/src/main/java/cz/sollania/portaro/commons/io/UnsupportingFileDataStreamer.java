package cz.sollania.portaro.commons.io;

import lombok.NonNull;

/**
 * Use this when you cannot support data stream from provider for some file
 *
 */
public class UnsupportingFileDataStreamer implements FileDataStreamer {

    @Override
    public void streamData(@NonNull Long id, BytesRange range, @NonNull FileStreamConsumer reader) {
        // Every call throws, whatever the arguments.
        throw new UnsupportedOperationException();
    }
}
