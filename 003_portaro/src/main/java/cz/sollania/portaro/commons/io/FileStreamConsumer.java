/*
 * Receives a stream together with its StreamInfo; the static helpers feed a consumer from an
 * in-memory byte array or a UTF-8 string, optionally restricted to a byte range.
 */
package cz.sollania.portaro.commons.io;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lombok.NonNull;
import lombok.val;

public interface FileStreamConsumer {

    void consume(@NonNull StreamInfo streamInfo, @NonNull InputStream stream);

    static void streamBytes(FileStreamConsumer reader, String filename, byte[] bytes) {
        // The StreamInfo reports the full length and a null range.
        reader.consume(new StreamInfo(filename, (long) bytes.length, null), new ByteArrayInputStream(bytes));
    }

    static void streamBytes(FileStreamConsumer reader, String filename, byte[] bytes, BytesRange range) {
        if (range == null) {
            streamBytes(reader, filename, bytes);
            return;
        }

        // The requested range is resolved against the array length before slicing.
        val normalizedRange = BytesRange.toAbsoluteRange(range, (long) bytes.length);

        // StreamInfo still reports the full length while the stream covers only the window: for
        // 100 bytes and a range resolved to pos 10 and length 20, the consumer reads bytes 10 to
        // 29.
        reader.consume(new StreamInfo(filename, (long) bytes.length, normalizedRange),
                new ByteArrayInputStream(bytes, (int) normalizedRange.pos(), (int) normalizedRange.length()));
    }

    static void streamString(FileStreamConsumer reader, String filename, String text) {
        // Encoded as UTF-8, so the length is in bytes, not characters.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        streamBytes(reader, filename, bytes);
    }

    static void streamString(FileStreamConsumer reader, String filename, String text, BytesRange range) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        streamBytes(reader, filename, bytes, range);
    }
}
