/*
 * Maps calendar dates to one-based day numbers counted from a fixed base date, and back again;
 * apply and reverseApply are inverses.
 */
package cz.sollania.portaro.ext.powerkey;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.function.Function;

import lombok.NonNull;

/**
 * <p>Prevadi datum na cislo dne v Powerkeyi, 1.1.1998 je 1. den.</p>
 */
public class LocalDateToPowerkeyDayNumberConverter implements Function<@NonNull LocalDate, @NonNull Integer> {

    private static final LocalDate POWERKEY_BASE_DATE = LocalDate.of(1998, 1, 1);

    @Override
    public @NonNull Integer apply(final @NonNull LocalDate localDate) {
        // Dates before the base give a negative count. For example, 1997-12-31 gives -1 and so day
        // 0, while 1998-02-01 gives 31 and so day 32.
        final long daysSinceBase = ChronoUnit.DAYS.between(POWERKEY_BASE_DATE, localDate);
        // toIntExact throws ArithmeticException if the day number does not fit an int.
        return Math.toIntExact(daysSinceBase + 1L);
    }

    public @NonNull LocalDate reverseApply(final @NonNull Integer dayNumber) {
        // Undoes apply: day 32 adds 31 days to the base and gives 1998-02-01.
        return POWERKEY_BASE_DATE.plusDays(dayNumber - 1);
    }
}
