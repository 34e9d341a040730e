package cz.sollania.portaro.opening;

import cz.sollania.portaro.commons.date.LocalTimeRange;
import cz.sollania.portaro.commons.object.Provider;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * Opening hours of a department: time ranges for each day of the week, in the given time zone.
 */
public record OpeningData(
        @NonNull Provider<ZoneId> timeZoneProvider,
        @NonNull Map<DayOfWeek, List<LocalTimeRange>> weekTimeRanges
) {

    public @NonNull List<LocalTimeRange> getTimeRanges(@NonNull LocalDate date) {
        return weekTimeRanges.getOrDefault(date.getDayOfWeek(), List.of());
    }
}
