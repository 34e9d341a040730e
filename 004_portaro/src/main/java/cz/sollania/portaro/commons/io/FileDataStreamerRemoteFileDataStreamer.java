/*
 * Adapts a FileDataStreamer to the remote contract by streaming by id only; location and
 * forcedFilename are ignored.
 */
package cz.sollania.portaro.commons.io;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class FileDataStreamerRemoteFileDataStreamer implements RemoteFileDataStreamer {

    @NonNull
    private final FileDataStreamer fileDataStreamer;

    @Override
    public void streamData(@NonNull Long id, @NonNull String location, @NonNull FileStreamReader reader, String forcedFilename) {
        fileDataStreamer.streamData(id, reader);
    }

}
