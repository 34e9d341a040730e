/*
 * Sends each streamData call to one of two SpecificFileDataStreamer delegates. The boolean
 * provider picks the delegate on every call, so the choice can change between calls without
 * building a new switcher.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.object.Provider;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Use this when you want to decide which specific file data streamer use depending on some conditions
 *
 */
@AllArgsConstructor
public class SwitchingSpecificFileDataStreamer implements SpecificFileDataStreamer {

    @NonNull
    private final Provider<@NonNull Boolean> firstEnabledProvider;

    @NonNull
    private final SpecificFileDataStreamer firstStreamer;
    @NonNull
    private final SpecificFileDataStreamer secondStreamer;

    @Override
    public void streamData(@NonNull Long id, @NonNull String location, @NonNull FileStreamConsumer reader, String forcedFilename, BytesRange range) {
        // The provider is asked again on every call and the answer is not cached. True passes all
        // arguments unchanged to the first streamer, and false passes them to the second.
        if (firstEnabledProvider.get()) {
            firstStreamer.streamData(id, location, reader, forcedFilename, range);
        } else {
            secondStreamer.streamData(id, location, reader, forcedFilename, range);
        }
    }
}
