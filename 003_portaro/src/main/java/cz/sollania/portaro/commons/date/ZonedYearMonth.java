/*
 * A year-month paired with the zone it belongs to, written as yyyy-MM@zone.
 */
package cz.sollania.portaro.commons.date;

import java.time.YearMonth;
import java.time.ZoneId;

import lombok.NonNull;

public record ZonedYearMonth(
        @NonNull YearMonth yearmonth,
        @NonNull ZoneId zoneId
) {
}
