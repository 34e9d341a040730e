/*
 * Compares instants by their UTC calendar day and turns a zoned date-time into the last whole
 * second of its local day.
 */
package cz.sollania.portaro.commons.util;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

import lombok.NonNull;

public class InstantUtils {
    public static boolean isSameDay(@NonNull Instant instant1, @NonNull Instant instant2) {
        // Truncating an Instant works in UTC, so two times on the same local date can still differ
        // here.
        return instant1.truncatedTo(ChronoUnit.DAYS).equals(instant2.truncatedTo(ChronoUnit.DAYS));
    }

    public static Instant atEndOfDay(@NonNull ZonedDateTime date) {
        // The day is truncated in the date's own zone, so a time of 14:30 becomes 23:59:59 of that
        // local day.
        return date.truncatedTo(ChronoUnit.DAYS).plusDays(1).minusSeconds(1).toInstant();
    }
}
