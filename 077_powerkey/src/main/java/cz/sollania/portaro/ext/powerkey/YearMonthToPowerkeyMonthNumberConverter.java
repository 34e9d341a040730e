/*
 * Maps a year-month to a one-based month number counted from a fixed base month, so months before
 * the base give zero or less.
 */
package cz.sollania.portaro.ext.powerkey;

import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.function.Function;

import lombok.NonNull;

/**
 * <p>
 * Analogicky keden 1998 je 1. mesic...
 *     <pre>
 *       0 = prosinec 1997
 *       1 = leden 1998
 *       2 = unor 1998
 *     </pre>
 * </p>
 */
public class YearMonthToPowerkeyMonthNumberConverter implements Function<@NonNull YearMonth, @NonNull Integer> {

    public static final YearMonth POWERKEY_BASE_MONTH = YearMonth.of(1998, 1);

    @Override
    public @NonNull Integer apply(final @NonNull YearMonth yearMonth) {
        // For 1998-03 the difference from the base is 2, giving month 3; for 1997-12 it is -1,
        // giving 0. toIntExact throws ArithmeticException if the value does not fit an int.
        final long negativeDiff = ChronoUnit.MONTHS.between(POWERKEY_BASE_MONTH, yearMonth);
        return Math.toIntExact(negativeDiff + 1L);
    }
}
