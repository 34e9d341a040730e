/*
 * A calendar date paired with the zone it belongs to, written as date@zone.
 */
package cz.sollania.portaro.commons.date;

import java.time.LocalDate;
import java.time.ZoneId;

import lombok.NonNull;

public record ZonedDate(
        @NonNull LocalDate date,
        @NonNull ZoneId zoneId
) {
}
