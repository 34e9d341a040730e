/*
 * Holds an HTTP-style byte range in which either end may be open. It parses range text such as
 * "100-199", "-500" or "1000-", limits a range to a maximum chunk length, and turns a range into
 * absolute start and end offsets once the total data length is known.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.util.StringUtil;

import jakarta.annotation.Nullable;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;
import lombok.experimental.StandardException;

/**
 * Byte range. To - From ranges are optional but at least one is present.
 * @param from from byte pos
 * @param to to byte pos (the same as from+length-1)
 */
public record BytesRange(@NonNull Optional<Long> from, @NonNull Optional<Long> to) {

    /**
     * Validates every range, however it was built: at least one end must be present, no end may be
     * negative, and from may not exceed to.
     */
    public BytesRange {
        Objects.requireNonNull(from, "from is marked non-null but is null");
        Objects.requireNonNull(to, "to is marked non-null but is null");

        if (to.isEmpty() && from.isEmpty()) {
            throw new IllegalArgumentException("Both from and to cannot be empty");
        }
        if (from.isPresent() && from.get() < 0) {
            throw new IllegalArgumentException("From cannot be negative");
        }
        if (to.isPresent() && to.get() < 0) {
            throw new IllegalArgumentException("To cannot be negative");
        }

        if (from.isPresent() && to.isPresent() && from.get() > to.get()) {
            throw new IllegalArgumentException("From cannot be larger than to");
        }
    }

    public BytesRange(@NonNull Long from, @NonNull Long to) {
        this(Optional.of(from), Optional.of(to));
        Objects.requireNonNull(from, "from is marked non-null but is null");
        Objects.requireNonNull(to, "to is marked non-null but is null");
    }

    public BytesRange(long from, long to) {
        this(Optional.of(from), Optional.of(to));
    }

    /**
     * Returns null when there is no range, or when the total length is unknown or zero, rather
     * than resolving against empty data.
     */
    public static @Nullable AbsoluteRangeBytes toAbsoluteRange(@Nullable BytesRange range, @Nullable Long totalDataLength) {
        if (range != null && totalDataLength != null && totalDataLength != 0) {
            return range.toAbsoluteRange(totalDataLength);
        }
        return null;
    }

    /**
     * Splits the text at the first '-'. For example, "100-199" gives 100..199 and "-500" gives
     * only to=500. A lone "-" fails in the constructor and comes back as a ParseException, and
     * "-5-10" fails to parse "5-10".
     */
    public static BytesRange fromRangeString(String rangeString) throws ParseException {
        String[] range = new String[2];

        //either side of the delimiter may be empty, e.g. "-1000" or "1000-"
        int delimiterIdx = rangeString.indexOf('-');
        if (delimiterIdx < 0) {
            throw new ParseException("Invalid range format: %s".formatted(rangeString));
        }
        range[0] = rangeString.substring(0, delimiterIdx);
        range[1] = rangeString.substring(delimiterIdx + 1);

        return parseRange(range[0], range[1]);
    }

    public boolean isAbsolute() {
        return from.isPresent() && to.isPresent();
    }

    /**
     * Has a value only when both ends are known. For example, 100-199 gives 100.
     */
    public Optional<Long> tryGetLength() {
        if (isAbsolute()) {
            long from = this.from.get();
            long to = this.to.get();
            return Optional.of(to - from + 1);
        }
        return Optional.empty();
    }

    /**
     * With a 4194304-byte limit, "100-" becomes 100..4194403. A suffix range such as "-500" is
     * returned unchanged, because it has no start to clip from.
     */
    public BytesRange clipLength(long maxLength) {
        long length;
        if (to().isEmpty()) {
            length = Long.MAX_VALUE;
        } else {
            // A present to without a from yields -1 here, so that range is never clipped.
            length = tryGetLength().orElse(-1L);
        }
        if (length > maxLength && from.isPresent()) {
            long fromVal = from.get();
            return new BytesRange(from, Optional.of(fromVal + maxLength - 1));
        }
        return this;
    }

    /**
     * A suffix range counts from the end: "-500" with a total of 1200 becomes 700..1199, and with
     * a total of 300 it becomes 0..299.
     */
    private AbsoluteRangeBytes toAbsoluteRange(long totalDataLength) {
        if (totalDataLength <= 0) throw new IllegalArgumentException("Total length cannot be lower than 1");

        if (from.isEmpty()) {
            long newFrom = Math.max(0, totalDataLength - to.orElseThrow());
            return new AbsoluteRangeBytes(newFrom, totalDataLength - 1);
        }
        // A start at or past the end of the data cannot be served, so it is rejected instead of
        // producing an empty range.
        if (totalDataLength <= from.get()) {
            throw new IllegalArgumentException("Total length(%s) cannot be lower than from in range %s".formatted(totalDataLength, this));
        }
        // An open or overlong end is clamped to the last byte. For example, "100-" with a total of
        // 1000 becomes 100..999.
        long newTo = Math.min(totalDataLength - 1, to.orElse(Long.MAX_VALUE));
        return new AbsoluteRangeBytes(from.get(), newTo);
    }

    /**
     * Produces the same form that fromRangeString accepts, leaving an absent end empty, as in
     * "-500".
     */
    public String toRangeString() {
        var sb = new StringBuilder();
        from.ifPresent(sb::append);
        sb.append("-");
        to.ifPresent(sb::append);
        return sb.toString();
    }

    /**
     * A null or blank side stays empty, and the constructor's checks decide whether the resulting
     * pair is valid.
     */
    private static BytesRange parseRange(String from, String to) throws ParseException {
        Optional<Long> fromOpt = Optional.empty();
        Optional<Long> toOpt = Optional.empty();
        try {
            if (!StringUtil.isNullOrBlank(from)) {
                long rangeStart = Long.parseLong(from);
                if (rangeStart < 0) {
                    throw new ParseException("From cannot be negative");
                }
                fromOpt = Optional.of(rangeStart);
            }
            if (!StringUtil.isNullOrBlank(to)) {
                long rangeEnd = Long.parseLong(to);
                if (rangeEnd < 0) {
                    throw new ParseException("To cannot be negative");
                }
                toOpt = Optional.of(rangeEnd);
            }
        } catch (NumberFormatException e) {
            throw new ParseException(e); //not a number or too big
        }

        try {
            return new BytesRange(fromOpt, toOpt);
        } catch (Exception e) { //eliminate possible value check exceptions
            throw new ParseException(e);
        }
    }

    @Override
    public String toString() {
        return "RangeBytes[" + toRangeString() + "]";
    }

    /**
     * Lombok generates the standard message and cause constructors for this exception.
     */
    @StandardException
    public static class ParseException extends RuntimeException {
    }

    @StandardException
    public static class IllegalRangeException extends RuntimeException {
    }
}
