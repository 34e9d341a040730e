/*
 * Adapts a plain FileDataStreamer to the SpecificFileDataStreamer contract.
 */
package cz.sollania.portaro.commons.io;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * FileDataStreamer-based implementation of the {@link SpecificFileDataStreamer}.
 */
@RequiredArgsConstructor
public class FileDataStreamerSpecificFileDataStreamer implements SpecificFileDataStreamer {

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    @Override
    public void streamData(@NonNull Long id, @NonNull String location, @NonNull FileStreamConsumer reader, String forcedFilename, BytesRange range) {
        // Only id and range are forwarded; location and forcedFilename are ignored.
        fileDataStreamer.streamData(id, range, reader);
    }

}
