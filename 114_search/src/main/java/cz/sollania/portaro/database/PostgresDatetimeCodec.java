/*
 * Writes an Instant as a Timestamp and reads back whichever Java type a driver returns for
 * timestamptz. When the type is not one it knows, it parses the value's text with the bound parser
 * it shares with the tstzrange codec.
 */
package cz.sollania.portaro.database;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.OffsetDateTime;

import lombok.NonNull;

/**
 * Instant as a PostgreSQL timestamptz value.
 */
public class PostgresDatetimeCodec implements DatabaseObjectCodec<Instant, Object> {

    public static PostgresDatetimeCodec of() {
        return new PostgresDatetimeCodec();
    }

    @Override
    public @NonNull Object toDatabaseObject(@NonNull Instant value) {
        return Timestamp.from(value);
    }

    @Override
    public @NonNull Instant fromDatabaseObject(@NonNull Object object) {
        // Known temporal types convert without any text handling; any other object, such as a
        // String, goes through its text.
        return switch (object) {
            case Timestamp ts -> ts.toInstant();
            case OffsetDateTime odt -> odt.toInstant();
            case Instant instant -> instant;
            default -> fromString(object.toString());
        };
    }

    @Override
    public @NonNull Instant fromString(@NonNull String value) {
        String v = value.trim();
        // PostgreSQL writes short offsets ("+01"); they are widened to "+01:00" for the parser.
        v = v.matches(".*[+-]\\d\\d$") ? v + ":00" : v;
        return OffsetDateTime.parse(v, PostgresTimezonedDatetimeRangeCodec.BOUND_PARSER).toInstant();
    }
}
