package cz.sollania.portaro.commons.io;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Information about stream. Filename cannot be null. Size and range (optional) let you exactly determine if stream is partial.
 * <p>
 * When range is available (passed as not null), passed stream is of range size bytes (not whole file length bytes). So both size and range attributes doesn't need to agree together, but only if range length has same number like size.
 *
 * @param filename  filename of file in stream, cannot be null. The filename shall preferably also contain extension (see {@link cz.sollania.portaro.commons.file.ParsedFilename } for more information)
 * @param totalFileLength total size of file in bytes without respect to partial request. Only available in cases when streamer can determine size of stream, so filename is not generated and stream is known in its totality
 * @param range  absolute range of stream bytes passed to the stream
 */
public record StreamInfo(@With @NonNull String filename, @Nullable Long totalFileLength, @Nullable AbsoluteRangeBytes range) {

    public static StreamInfo wholeFile(@NonNull String filename, @Nullable Long wholeFileLength) {
        return new StreamInfo(filename, wholeFileLength,null);
    }

    public static StreamInfo partialFile(@NonNull String filename, @Nullable Long wholeFileLength, AbsoluteRangeBytes range) {
        return new StreamInfo(filename, wholeFileLength, range);
    }

    /**
     * A null range yields a whole-file info. Any non-null range marks the stream as partial, even
     * one that covers the entire file.
     */
    public static StreamInfo detectFile(@NonNull String filename, @Nullable Long wholeFileLength, AbsoluteRangeBytes range) {
        if (range != null) {
            return StreamInfo.partialFile(filename, wholeFileLength, range);
        }

        return StreamInfo.wholeFile(filename, wholeFileLength);
    }

    /**
     * Partial streams report the range length, not the file length, so a 100-byte range of a
     * 10000-byte file gives 100. Null when whole and the total length is unknown.
     */
    public @Nullable Long size() {
        if (isPartialRequest()) {
            return range.length();
        }

        return totalFileLength;
    }

    public boolean isPartialRequest() {
        return range != null;
    }

}
