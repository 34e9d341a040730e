/*
 * Parses and serializes HTTP Content-Range values of the form "bytes range/length". Either part
 * may be "*", which maps to an empty Optional in AbsoluteRangeBytesWithLength. Any malformed input
 * raises the nested unchecked ParseException.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.io.AbsoluteRangeBytes;
import cz.sollania.portaro.commons.io.AbsoluteRangeBytesWithLength;
import cz.sollania.portaro.commons.io.BytesRange;
import cz.sollania.portaro.commons.util.StringUtil;

import java.util.Optional;

public class ContentRangeUtils {

    public static AbsoluteRangeBytesWithLength parse(String contentRangeHeader) throws ParseException {
        if (StringUtil.isNullOrBlank(contentRangeHeader)) {
            return null;
        }
        String type = contentRangeHeader.length() >= 6 ? contentRangeHeader.substring(0, 6) : contentRangeHeader;
        if (!"bytes ".equalsIgnoreCase(type)) {
            throw new ParseException("Unknown Content-Range unit: %s".formatted(contentRangeHeader));
        }
        // Exactly one slash is required. "bytes 0-1/" splits to a single element and is rejected.
        String[] rangeSize = contentRangeHeader.substring(6).split("/");
        if (rangeSize.length != 2) {
            throw new ParseException("Malformed Content-Range header: %s".formatted(contentRangeHeader));
        }
        return new AbsoluteRangeBytesWithLength(parseRange(rangeSize[0]), parseTotalLength(rangeSize[1]));
    }

    private static Optional<AbsoluteRangeBytes> parseRange(final String rangeStr) {
        if (rangeStr.equals("*")) {
            return Optional.empty();
        }
        try {
            var rng = BytesRange.fromRangeString(rangeStr);
            // Only a range whose isAbsolute() holds is accepted, and its from and to are then read
            // with get().
            if (!rng.isAbsolute()) {
                throw new ParseException("Invalid range: %s".formatted(rangeStr));
            }
            return Optional.of(new AbsoluteRangeBytes(rng.from().get(), rng.to().get()));
        } catch (BytesRange.ParseException e) {
            throw new ParseException(e);
        }
    }

    private static Optional<Long> parseTotalLength(String lengthStr) {
        if (lengthStr.equals("*")) {
            return Optional.empty();
        }
        try {
            // Non-numeric text or a value out of the long range surfaces as a
            // NumberFormatException, which is wrapped below. A value of zero is allowed.
            var totalLength = Optional.of(Long.parseLong(lengthStr));
            if (totalLength.get() < 0) {
                throw new ParseException("Total length cannot be negative");
            }
            return totalLength;
        } catch (NumberFormatException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Formats content range so it can be used as HTTP header contents.
     */
    public static String serialize(AbsoluteRangeBytesWithLength range) {
        StringBuilder sb = new StringBuilder("bytes ");
        range.range()
            .map(AbsoluteRangeBytes::toRangeString)
            .ifPresentOrElse(sb::append, () -> sb.append("*"));
        sb.append("/");
        range.totalLength()
            .ifPresentOrElse(sb::append, () -> sb.append("*"));
        return sb.toString();
    }

    /**
     * Exception thrown during parsing of an invalid header value
     */
    public static class ParseException extends RuntimeException {
        public ParseException() {
            this((String) null, (Throwable) null);
        }

        public ParseException(final String message) {
            this(message, (Throwable) null);
        }

        public ParseException(final Throwable cause) {
            this(cause != null ? cause.getMessage() : null, cause);
        }

        /**
         * The cause is attached only when it is non-null. The Throwable-only constructor reuses
         * the cause's message as its own.
         */
        public ParseException(final String message, final Throwable cause) {
            super(message);
            if (cause != null) {
                super.initCause(cause);
            }
        }
    }
}
