/*
 * Delegates each streaming request for a numeric file id to one of two streamers, choosing by a
 * boolean provider read on every call, so a flag change applies to the next request.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
public class SwitchingFileDataStreamer implements FileDataStreamer {

    private final @NonNull Provider<@NonNull Boolean> firstEnabledProvider;
    private final @NonNull FileDataStreamer firstStreamer;
    private final @NonNull FileDataStreamer secondStreamer;

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer reader) {
        // True selects the first streamer; the id, range and consumer are passed on unchanged.
        if (firstEnabledProvider.get()) {
            firstStreamer.streamData(id, range, reader);
        } else {
            secondStreamer.streamData(id, range, reader);
        }

    }
}
