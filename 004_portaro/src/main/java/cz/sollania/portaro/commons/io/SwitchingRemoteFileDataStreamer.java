package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
public class SwitchingRemoteFileDataStreamer implements RemoteFileDataStreamer {

    private final @NonNull Provider<@NonNull Boolean> firstEnabledProvider;
    private final @NonNull RemoteFileDataStreamer firstStreamer;
    private final @NonNull RemoteFileDataStreamer secondStreamer;

    @Override
    public void streamData(@NonNull String location, @Nullable BytesRange range, @NonNull FileStreamConsumer reader) {
        // The flag is read per call, so each request picks a streamer by the current value; all
        // arguments pass through unchanged.
        if (firstEnabledProvider.get()) {
            firstStreamer.streamData(location, range, reader);
        } else {
            secondStreamer.streamData(location, range, reader);
        }
    }
}
