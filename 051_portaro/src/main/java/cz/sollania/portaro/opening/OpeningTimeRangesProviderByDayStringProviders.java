package cz.sollania.portaro.opening;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.date.LocalTimeRange;

import java.time.DayOfWeek;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * Opening hours of each day of the week, each day given by its own (setting) provider; a day without provider or
 * with an empty value is closed.
 */
public class OpeningTimeRangesProviderByDayStringProviders<CTX> implements ContextualProvider<CTX, Map<DayOfWeek, List<LocalTimeRange>>> {

    private final Map<DayOfWeek, ContextualProvider<CTX, List<LocalTimeRange>>> dayProviders = new EnumMap<>(DayOfWeek.class);

    public OpeningTimeRangesProviderByDayStringProviders<CTX> withDay(@NonNull DayOfWeek day, @NonNull ContextualProvider<CTX, List<LocalTimeRange>> timeRangesProvider) {
        dayProviders.put(day, timeRangesProvider);
        return this;
    }

    @Override
    public Map<DayOfWeek, List<LocalTimeRange>> getOn(CTX ctx) {
        Map<DayOfWeek, List<LocalTimeRange>> result = new EnumMap<>(DayOfWeek.class);
        for (DayOfWeek day : DayOfWeek.values()) {
            ContextualProvider<CTX, List<LocalTimeRange>> provider = dayProviders.get(day);
            List<LocalTimeRange> ranges = provider == null ? null : provider.getOn(ctx);
            result.put(day, ranges == null ? List.of() : List.copyOf(ranges));
        }
        return result;
    }
}
