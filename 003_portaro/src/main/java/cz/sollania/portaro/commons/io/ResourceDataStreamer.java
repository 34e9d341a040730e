/*
 * Streams a Spring resource to a consumer, either whole or limited to a requested byte range,
 * together with the resource's file name and total length.
 */
package cz.sollania.portaro.commons.io;

import jakarta.annotation.Nullable;

import java.io.InputStream;
import java.util.Objects;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.SneakyThrows;

import org.springframework.core.io.Resource;

@NoArgsConstructor
public class ResourceDataStreamer {

    @SneakyThrows
    public void streamData(@NonNull Resource resource, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        String filename = getFilename(resource);

        long totalLength = resource.contentLength();
        InputStream in = resource.getInputStream();

        // The range is resolved against the full content length; a null result means the whole
        // file is sent.
        AbsoluteRangeBytes normalizedRange = BytesRange.toAbsoluteRange(range, totalLength);
        if (normalizedRange == null) {
            streamConsumer.consume(StreamInfo.wholeFile(filename, totalLength), in);
        } else {
            streamConsumer.consume(StreamInfo.partialFile(filename, totalLength, normalizedRange), PartialInputStream.wrap(in, normalizedRange));
        }
    }

    @NonNull
    private static String getFilename(@NonNull Resource resource) {
        // requireNonNull throws NullPointerException with this message when the resource reports
        // no file name.
        return Objects.requireNonNull(resource.getFilename(), () -> "Resource " + resource + " has no filename!");
    }
}
