package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;

import lombok.NonNull;

/**
 * What differs between the supported databases: SQL fragments, paging and the codecs of range
 * values.
 */
public interface DbSpecifics {

    DatabaseObjectCodec<DateRange, Object> getDateRangeCodec();

    DatabaseObjectCodec<DatetimeRange, Object> getTimezonedDatetimeRangeCodec();

    /**
     * Expression for ORDER BY giving random order.
     */
    String getRandomForSorting();

    /**
     * True if UUID parameters must be sent as strings.
     */
    boolean convertUuidParametersToString();

    boolean supportsArrays();

    boolean supportsUnnestFunction();

    /**
     * Query loading only the given page (pages are numbered from 1).
     */
    default String getPaginatedQuery(@NonNull String query, int pageNumber, int pageSize) {
        return query + " LIMIT " + pageSize + " OFFSET " + ((long) (pageNumber - 1) * pageSize);
    }
}
