/*
 * Adapts a location-based RemoteFileDataStreamer to the SpecificFileDataStreamer interface. The id
 * is accepted but not passed on, and each stream is forwarded to the given reader, with the file
 * info's filename replaced when a forced filename is supplied.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.RemoteFileDataStreamer;
import cz.sollania.portaro.commons.io.SpecificFileDataStreamer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class HttpClientWebFileDataStreamer implements SpecificFileDataStreamer {
    private final @NonNull RemoteFileDataStreamer remoteFileStreamer;

    @Override
    public void streamData(@NonNull Long id, @NonNull String location, @NonNull FileStreamConsumer reader, @Nullable String forcedFilename, @Nullable BytesRange range) {
        remoteFileStreamer.streamData(location, range, (info, inputStream) -> {
            // With a null forced filename the reader sees the info exactly as the remote streamer
            // reported it.
            if (forcedFilename != null) {
                reader.consume(info.withFilename(forcedFilename), inputStream);
            } else {
                reader.consume(info, inputStream);
            }
        });
    }
}
