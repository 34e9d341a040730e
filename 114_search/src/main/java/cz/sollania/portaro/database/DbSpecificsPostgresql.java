/*
 * Answers the DbSpecifics questions for PostgreSQL with fixed flags and a fixed random-order
 * expression, while the codecs and the result-set extractor come in through the constructor.
 * Lombok getters expose them and also implement the two codec methods of the interface.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;

import java.time.Instant;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * PostgreSQL: native uuid, arrays and unnest, LIMIT/OFFSET paging (the default of
 * {@link DbSpecifics}), random() for random order.
 */
@Getter
@RequiredArgsConstructor
public class DbSpecificsPostgresql implements DbSpecifics {

    @NonNull private final PostgresDbObjectExtractor dbObjectExtractor;
    @NonNull private final DatabaseObjectCodec<Instant, Object> datetimeCodec;
    @NonNull private final DatabaseObjectCodec<DateRange, Object> dateRangeCodec;
    @NonNull private final DatabaseObjectCodec<DatetimeRange, Object> timezonedDatetimeRangeCodec;

    @Override
    public String getRandomForSorting() {
        return "random()";
    }

    @Override
    public boolean convertUuidParametersToString() {
        // The PostgreSQL driver binds java.util.UUID directly to uuid columns, so no string
        // conversion is asked for.
        return false;
    }

    @Override
    public boolean supportsArrays() {
        return true;
    }

    @Override
    public boolean supportsUnnestFunction() {
        return true;
    }
}
