/*
 * Chooses a RemoteFileDataStreamer for each location and delegates the whole call to it. The
 * nested LocationMatchingModifier holds matchers in registration order. The first matcher that
 * accepts the location wins, and the default streamer is used when none does. Registration goes
 * through add, which returns the modifier for chaining.
 */
package cz.sollania.portaro.commons.webclient;

import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.io.FileStreamConsumer;
import cz.sollania.portaro.commons.io.RemoteFileDataStreamer;
import cz.sollania.portaro.matcher.Matcher;

import jakarta.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.client.RestClientException;

@RequiredArgsConstructor
public class LocationMatchingRemoteFileDataStreamer implements RemoteFileDataStreamer {

    private final @NonNull LocationMatchingModifier locationMatchingModifier;

    @Override
    public void streamData(@NonNull String location, @Nullable BytesRange range,
                           @NonNull FileStreamConsumer streamConsumer) throws RestClientException {
        // The modifier is consulted on every call, so matchers added later take effect on
        // subsequent calls.
        RemoteFileDataStreamer remoteFileDataStreamer = locationMatchingModifier.apply(location);
        remoteFileDataStreamer.streamData(location, range, streamConsumer);
    }

    public static class LocationMatchingModifier implements Function<String, RemoteFileDataStreamer> {

        private final @NonNull RemoteFileDataStreamer defaultFileDataStreamer;

        /**
         * Insertion order decides precedence. Adding an equal matcher again replaces its streamer
         * but keeps its original position.
         */
        private final @NonNull LinkedHashMap<Matcher<String>, RemoteFileDataStreamer> matcherMap = new LinkedHashMap<>();

        public LocationMatchingModifier(@NonNull RemoteFileDataStreamer defaultFileDataStreamer) {
            this.defaultFileDataStreamer = defaultFileDataStreamer;
        }

        public LocationMatchingModifier add(Matcher<String> uriMatcher, RemoteFileDataStreamer remoteFileDataStreamer) {
            matcherMap.put(uriMatcher, remoteFileDataStreamer);
            return this;
        }

        @Override
        public RemoteFileDataStreamer apply(String location) {
            // If matchers A and B were added in that order and both accept a location, A's
            // streamer is returned and B is never evaluated. With no matches, or an empty map, the
            // default is returned.
            return matcherMap.entrySet().stream()
                    .filter(e -> e.getKey().matches(location)).map(Map.Entry::getValue).findFirst().orElse(defaultFileDataStreamer);
        }

    }
}
