package cz.sollania.portaro.database;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Text form of PostgreSQL ranges: "empty" or bracket, lower, comma, upper, bracket; a blank or
 * infinite bound is unbounded, bounds may be quoted.
 */
class PostgresRanges {

    /**
     * Typed value (the driver's PGobject) to bind to a range parameter; the driver is reached by
     * name, as the build compiles without it.
     */
    static Object pgObject(@NonNull String type, @NonNull String value) {
        try {
            Object pg = Class.forName("org.postgresql.util.PGobject").getConstructor().newInstance();
            pg.getClass().getMethod("setType", String.class).invoke(pg, type);
            pg.getClass().getMethod("setValue", String.class).invoke(pg, value);
            return pg;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create PostgreSQL %s value %s".formatted(type, value), e);
        }
    }

    /**
     * Text of a value read from the database (the driver's PGobject gives its value as text).
     */
    static String textOf(@NonNull Object object) {
        return object.toString();
    }

    /**
     * Unquoted bounds {lower, upper} of a range text (null element for an unbounded end), or null
     * for "empty".
     */
    static @Nullable String[] parse(@NonNull String text) {
        String s = text.trim();
        if (s.equalsIgnoreCase("empty")) {
            return null;
        }
        String inner = s.substring(1, s.length() - 1);
        int comma = inner.indexOf(',');
        return new String[] {bound(inner.substring(0, comma)), bound(inner.substring(comma + 1))};
    }

    private static @Nullable String bound(String bound) {
        String b = bound.trim().replace("\"", "");
        return b.isEmpty() || b.equalsIgnoreCase("infinity") || b.equalsIgnoreCase("-infinity") ? null : b;
    }

    /**
     * Half-open "[lower,upper)" form of datetime ranges; an unbounded end stays blank.
     */
    static String format(@Nullable String lower, @Nullable String upper) {
        return "[" + (lower == null ? "" : "\"" + lower + "\"") + "," + (upper == null ? "" : "\"" + upper + "\"") + ")";
    }
}
