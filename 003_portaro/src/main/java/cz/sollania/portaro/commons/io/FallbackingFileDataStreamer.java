/*
 * Sends each streamData call to the filesystem streamer when the provider yields true and to the
 * fallback streamer otherwise. The provider is read on every call, so a change takes effect on the
 * next request.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.object.Provider;

import jakarta.annotation.Nullable;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class FallbackingFileDataStreamer implements FileDataStreamer{

    @NonNull
    private final FileDataStreamer filesystemFileDataStreamer;

    @NonNull
    private final FileDataStreamer fallbackFileDataStreamer;

    @NonNull
    private final Provider<Boolean> primaryStreamerEnabled;

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        // A null from the provider fails on unboxing with a NullPointerException.
        if(primaryStreamerEnabled.get()) {
            filesystemFileDataStreamer.streamData(id, range, streamConsumer);
        } else {
            fallbackFileDataStreamer.streamData(id, range, streamConsumer);
        }
    }
}
