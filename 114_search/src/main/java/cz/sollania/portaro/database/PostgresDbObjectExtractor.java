/*
 * Offers four nullable readers, one per codec; each fetches a column with getObject, returns null
 * for SQL NULL and otherwise hands the raw object to its codec. The codecs are injected directly,
 * so callers pick the reader that matches the column type.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Reads PostgreSQL datetime and range columns of a result set by the given codecs.
 */
@RequiredArgsConstructor
public class PostgresDbObjectExtractor {

    @NonNull private final DatabaseObjectCodec<Instant, Object> datetimeCodec;
    @NonNull private final DatabaseObjectCodec<DateRange, Object> dateRangeCodec;
    /**
     * The two DatetimeRange codecs are kept apart because columns with and without time zone need
     * different decoding; the reader called decides which one applies.
     */
    @NonNull private final DatabaseObjectCodec<DatetimeRange, Object> noTimezonedDatetimeRangeCodec;
    @NonNull private final DatabaseObjectCodec<DatetimeRange, Object> timezonedDatetimeRangeCodec;

    public @Nullable Instant getDatetimeNullable(@NonNull ResultSet rs, @NonNull String column) throws SQLException {
        // The null check comes first because fromDatabaseObject requires a non-null object.
        Object object = rs.getObject(column);
        return object == null ? null : datetimeCodec.fromDatabaseObject(object);
    }

    public @Nullable DateRange getDateRangeNullable(@NonNull ResultSet rs, @NonNull String column) throws SQLException {
        Object object = rs.getObject(column);
        return object == null ? null : dateRangeCodec.fromDatabaseObject(object);
    }

    public @Nullable DatetimeRange getNoTimezonedDatetimeRangeNullable(@NonNull ResultSet rs, @NonNull String column) throws SQLException {
        Object object = rs.getObject(column);
        return object == null ? null : noTimezonedDatetimeRangeCodec.fromDatabaseObject(object);
    }

    public @Nullable DatetimeRange getTimezonedDatetimeRangeNullable(@NonNull ResultSet rs, @NonNull String column) throws SQLException {
        Object object = rs.getObject(column);
        return object == null ? null : timezonedDatetimeRangeCodec.fromDatabaseObject(object);
    }
}
