package cz.sollania.portaro.opening;

import cz.sollania.portaro.commons.localization.Text;

import java.time.LocalDate;
import java.util.List;

import lombok.NonNull;

/**
 * Opening hours of the week of the asked date, with the notice about the asked day and the general notes.
 */
public record OpeningCalendarDto(
        @NonNull LocalDate date,
        @NonNull List<OpeningDayDto> days,
        @NonNull Text notice,
        @NonNull List<Text> notes
) {

    public record OpeningDayDto(
            @NonNull LocalDate date,
            @NonNull String dayName,
            @NonNull List<String> timeRanges,
            boolean selected
    ) {}
}
