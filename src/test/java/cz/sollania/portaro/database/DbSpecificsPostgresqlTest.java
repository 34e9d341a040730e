/*
 * Checks DbSpecificsPostgresql built with PostgreSQL codecs: the pagination and random-sort SQL it
 * produces, and how it reads date and timezoned datetime range texts.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DatetimeRange;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class DbSpecificsPostgresqlTest {

    /**
     * Only the codec for ranges without a time zone is given a zone, Europe/Prague.
     */
    private final DbSpecificsPostgresql specifics = new DbSpecificsPostgresql(
            new PostgresDbObjectExtractor(PostgresDatetimeCodec.of(), PostgresDateRangeCodec.of(),
                    PostgresNoTimezonedDatetimeRangeCodec.of(() -> ZoneId.of("Europe/Prague")), PostgresTimezonedDatetimeRangeCodec.of()),
            PostgresDatetimeCodec.of(), PostgresDateRangeCodec.of(), PostgresTimezonedDatetimeRangeCodec.of());

    @Test
    void pagesByLimitOffsetFromPageOne() {
        // Pages count from one: page 3 of 20 rows skips (3 - 1) * 20 = 40 rows.
        assertEquals("select id from t order by id LIMIT 20 OFFSET 40", specifics.getPaginatedQuery("select id from t order by id", 3, 20));
        assertEquals("random()", specifics.getRandomForSorting());
    }

    @Test
    void readsPostgresRangeTexts() {
        assertEquals(DateRange.ofRightExclusive(LocalDate.of(2020, 1, 1), LocalDate.of(2020, 2, 1)),
                specifics.getDateRangeCodec().fromString("[2020-01-01,2020-02-01)"));
        // The +01 start is 09:00 UTC, an empty upper bound gives a null exclusive end, and the
        // word empty reads as the empty range.
        DatetimeRange tz = specifics.getTimezonedDatetimeRangeCodec().fromString("[\"2020-01-01 10:00:00+01\",)");
        assertEquals(Instant.parse("2020-01-01T09:00:00Z"), tz.inclusiveFromDate());
        assertEquals(null, tz.exclusiveToDate());
        assertEquals(DatetimeRange.ofEmpty(), specifics.getTimezonedDatetimeRangeCodec().fromString("empty"));
    }
}
