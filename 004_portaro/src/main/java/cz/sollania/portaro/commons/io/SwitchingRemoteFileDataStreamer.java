package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SwitchingRemoteFileDataStreamer implements RemoteFileDataStreamer {

    private final @NonNull Provider<@NonNull Boolean> firstEnabledProvider;
    private final @NonNull RemoteFileDataStreamer firstStreamer;
    private final @NonNull RemoteFileDataStreamer secondStreamer;

    @Override
    public void streamData(@NonNull Long id, @NonNull String location, @NonNull FileStreamReader reader, String forcedFilename) {
        // The flag is read per call, so each request picks a streamer by the current value; all
        // arguments, including a null forcedFilename, pass through unchanged.
        if (firstEnabledProvider.get()) {
            firstStreamer.streamData(id, location, reader, forcedFilename);
        } else {
            secondStreamer.streamData(id, location, reader, forcedFilename);
        }
    }
}
