package cz.sollania.portaro.opening;

import cz.sollania.portaro.commons.date.LocalTimeRange;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import lombok.NonNull;

/**
 * Opening hours of one day (the day the calendar is shown for), from which a notice about the opening is made.
 */
public record OpeningPeriodState(
        @NonNull LocalDate date,
        @NonNull ZoneId timeZone,
        @NonNull List<LocalTimeRange> timeRanges
) {}
