/*
 * Turns range columns of a JDBC result set into DateRange and DatetimeRange values, leaving the
 * decoding to whichever codecs the given DbSpecifics supplies, so the same reading code serves any
 * supported database.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;

import java.sql.ResultSet;
import java.sql.SQLException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Reads database-specific column values (ranges) from a result set by the codecs of {@link DbSpecifics}.
 */
@RequiredArgsConstructor
public class DbObjectExtractor {

    @NonNull private final DbSpecifics dbSpecifics;

    public @Nullable DateRange getDateRangeNullable(@NonNull ResultSet rs, @NonNull String column) throws SQLException {
        Object object = rs.getObject(column);
        // SQL NULL is caught here, before the codec, because the codec requires a non-null object;
        // a NULL column yields null.
        return object == null ? null : dbSpecifics.getDateRangeCodec().fromDatabaseObject(object);
    }

    public @Nullable DatetimeRange getTimezonedDatetimeRangeNullable(@NonNull ResultSet rs, @NonNull String column) throws SQLException {
        Object object = rs.getObject(column);
        return object == null ? null : dbSpecifics.getTimezonedDatetimeRangeCodec().fromDatabaseObject(object);
    }
}
