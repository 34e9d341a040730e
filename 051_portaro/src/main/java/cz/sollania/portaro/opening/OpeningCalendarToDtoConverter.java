/*
 * Builds the week calendar for the instant given at construction. It turns the instant into a
 * local date in the provider's zone, finds that week's Monday and fills seven days with the
 * opening data's ranges and localized day names. The selected day's ranges also feed the notice
 * generator. Zone and locale are read once per convert call.
 */
package cz.sollania.portaro.opening;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.Provider;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Opening hours of the week (Monday to Sunday) holding the given date, day names in the given locale.
 */
@RequiredArgsConstructor
public class OpeningCalendarToDtoConverter implements Converter<OpeningData, OpeningCalendarDto> {

    @NonNull private final Instant date;
    @NonNull private final Provider<ZoneId> timeZoneProvider;
    @NonNull private final Provider<Locale> localeProvider;
    @NonNull private final List<Text> notes;
    @NonNull private final Converter<OpeningPeriodState, Text> openingNoticeByStateGenerator;

    @Override
    public OpeningCalendarDto convert(@NonNull OpeningData openingData) {
        ZoneId timeZone = timeZoneProvider.get();
        Locale locale = localeProvider.get();
        LocalDate selectedDate = date.atZone(timeZone).toLocalDate();
        // previousOrSame keeps a Monday as it is and maps, for example, a Wednesday to the Monday
        // two days earlier, so the selected date always falls inside the built week.
        LocalDate monday = selectedDate.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        List<OpeningCalendarDto.OpeningDayDto> days = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            LocalDate day = monday.plusDays(i);
            // Each range is shown by its toString; a weekday missing from the map gives an empty
            // list, which means closed.
            List<String> ranges = openingData.getTimeRanges(day).stream().map(Object::toString).toList();
            // Exactly one of the seven days is flagged selected, because the selected date lies in
            // the week.
            days.add(new OpeningCalendarDto.OpeningDayDto(day, day.getDayOfWeek().getDisplayName(TextStyle.FULL, locale), ranges, day.equals(selectedDate)));
        }
        // The notice gets the same zone as the calendar, so the generator compares now with the
        // selected day in the same zone.
        Text notice = openingNoticeByStateGenerator.convert(new OpeningPeriodState(selectedDate, timeZone, openingData.getTimeRanges(selectedDate)));
        return new OpeningCalendarDto(selectedDate, days, notice, notes);
    }
}
