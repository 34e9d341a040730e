/*
 * Converts DatetimeRange values to and from PostgreSQL tstzrange text. Writing puts each Instant
 * bound in UTC ISO form into a half-open quoted range from PostgresRanges, or sends "empty";
 * reading splits the text, widens short offsets and parses each bound with BOUND_PARSER, leaving
 * unbounded ends null. PostgresDatetimeCodec uses BOUND_PARSER for single timestamptz values too.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.date.DatetimeRange;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * {@link DatetimeRange} as a PostgreSQL tstzrange; bounds carry their own offset, so no time zone
 * is needed. The range is half-open: inclusive from, exclusive to.
 */
public class PostgresTimezonedDatetimeRangeCodec implements DatabaseObjectCodec<DatetimeRange, Object> {

    /**
     * Text form of a timestamptz bound, e.g. "2020-01-01 10:00:00.5+01" or "...+05:30".
     */
    static final DateTimeFormatter BOUND_PARSER = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart().appendLiteral(' ').optionalEnd()
            .optionalStart().appendLiteral('T').optionalEnd()
            .append(DateTimeFormatter.ISO_LOCAL_TIME)
            .appendOffset("+HH:mm", "Z")
            .toFormatter();

    public static PostgresTimezonedDatetimeRangeCodec of() {
        return new PostgresTimezonedDatetimeRangeCodec();
    }

    @Override
    public @NonNull Object toDatabaseObject(@NonNull DatetimeRange value) {
        // An empty range has no bounds to format, so the keyword is sent on its own.
        if (value.empty()) {
            return PostgresRanges.pgObject("tstzrange", "empty");
        }
        return PostgresRanges.pgObject("tstzrange", PostgresRanges.format(text(value.inclusiveFromDate()), text(value.exclusiveToDate())));
    }

    private static @Nullable String text(@Nullable Instant instant) {
        // Instant.toString gives UTC with a 'Z' suffix, e.g. 2020-01-01T09:00:00Z, which tstzrange
        // input accepts.
        return instant == null ? null : instant.toString();
    }

    @Override
    public @NonNull DatetimeRange fromDatabaseObject(@NonNull Object object) {
        return fromString(PostgresRanges.textOf(object));
    }

    @Override
    public @NonNull DatetimeRange fromString(@NonNull String value) {
        // A null array stands for "empty", unlike an array of two nulls, which is a range open on
        // both ends.
        String[] bounds = PostgresRanges.parse(value);
        if (bounds == null) {
            return DatetimeRange.ofEmpty();
        }
        return DatetimeRange.of(parse(bounds[0]), parse(bounds[1]));
    }

    private static @Nullable Instant parse(@Nullable String bound) {
        if (bound == null) {
            return null;
        }
        // PostgreSQL writes short offsets ("+01"); they are widened to "+01:00" for the parser.
        String b = bound.matches(".*[+-]\\d\\d$") ? bound + ":00" : bound;
        // Example: "2020-01-01 10:00:00+01" becomes "...+01:00" and gives 2020-01-01T09:00:00Z;
        // "+05:30" already ends in minutes and is left unchanged.
        return OffsetDateTime.parse(b, BOUND_PARSER).toInstant();
    }
}
