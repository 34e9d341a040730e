/*
 * Converts DateRange values to and from PostgreSQL daterange values. Writing formats the range
 * with the PostgreSQL-style converter and wraps the text in a typed driver object through
 * PostgresRanges; reading takes the value's text and parses it with the matching converter.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.commons.date.StringToDateRangeConverter;

import lombok.NonNull;

/**
 * {@link DateRange} as a PostgreSQL daterange (e.g. "[2020-01-01,2020-02-01)").
 */
public class PostgresDateRangeCodec implements DatabaseObjectCodec<DateRange, Object> {

    public static PostgresDateRangeCodec of() {
        return new PostgresDateRangeCodec();
    }

    @Override
    public @NonNull Object toDatabaseObject(@NonNull DateRange value) {
        return PostgresRanges.pgObject("daterange", DateRangeToStringConverter.ofPostgresFormat().convert(value));
    }

    @Override
    public @NonNull DateRange fromDatabaseObject(@NonNull Object object) {
        // Reading goes through text, so any driver object whose toString gives range text is
        // accepted.
        return fromString(PostgresRanges.textOf(object));
    }

    @Override
    public @NonNull DateRange fromString(@NonNull String value) {
        return StringToDateRangeConverter.ofPostgresFormat().convert(value);
    }
}
