/*
 * Three-valued boolean in which UNKNOWN is distinct from both TRUE and FALSE. ofKnown maps a plain
 * boolean in, and toBooleanOrThrow maps back out, throwing IllegalStateException on UNKNOWN.
 */
package cz.sollania.portaro.commons.object;

public enum Throolean {

    TRUE, FALSE, UNKNOWN;

    public static Throolean ofKnown(boolean value) {
        return value ? TRUE : FALSE;
    }

    public boolean isKnown() {
        return this == TRUE || this == FALSE;
    }

    public boolean isTrueOrUnknown() {
        return this == TRUE || this == UNKNOWN;
    }

    public boolean isFalseOrUnknown() {
        return this == FALSE || this == UNKNOWN;
    }

    public boolean toBooleanOrThrow() {
        if (this == UNKNOWN)
            throw new IllegalStateException("Throolean value is UNKNOWN");
        return this == TRUE;
    }

}
