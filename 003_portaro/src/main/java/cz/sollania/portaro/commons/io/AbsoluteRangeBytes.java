/*
 * An inclusive byte range with fixed, non-negative ends.
 */
package cz.sollania.portaro.commons.io;

public record AbsoluteRangeBytes(long from, long to) {

    public AbsoluteRangeBytes {
        if (from < 0) throw new IllegalArgumentException("From cannot be lower than 0");
        if (to < 0) throw new IllegalArgumentException("To cannot be lower than 0");
    }

    public long pos() {
        return from;
    }

    public long length() {
        // Both ends count, so 0-99 gives a length of 100.
        return to - from + 1;
    }

    public String toRangeString() {
        return from + "-" + to;
    }
}
