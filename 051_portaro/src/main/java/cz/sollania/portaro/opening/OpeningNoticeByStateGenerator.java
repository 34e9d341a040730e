package cz.sollania.portaro.opening;

import cz.sollania.portaro.commons.date.LocalTimeRange;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.object.Provider;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.Comparator;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Notice about the opening on the state's day, as seen now: open now (until when), opens later (when), already closed,
 * or closed that day. For a day other than today only the day's hours matter. The day's ranges are read by their start,
 * in whatever order the setting lists them; a range ending at midnight (24:00, read as 00:00) or past it holds until the day's end.
 */
@RequiredArgsConstructor
public class OpeningNoticeByStateGenerator implements Converter<OpeningPeriodState, Text> {

    @NonNull private final Provider<Instant> nowProvider;

    @Override
    public Text convert(@NonNull OpeningPeriodState state) {
        if (state.timeRanges().isEmpty()) {
            return Texts.ofMessageCodedOrNative("library.opening.closedThisDay", "Zavřeno");
        }
        ZonedDateTime now = nowProvider.get().atZone(state.timeZone());
        if (!now.toLocalDate().equals(state.date())) {
            return Texts.ofEmpty();
        }
        LocalTime time = now.toLocalTime();
        for (LocalTimeRange range : state.timeRanges().stream().sorted(Comparator.comparing(LocalTimeRange::fromTime)).toList()) {
            if (!time.isBefore(range.fromTime()) && (time.isBefore(range.toTime()) || !range.toTime().isAfter(range.fromTime()))) {
                return Texts.ofArgumentedMessageCoded("library.opening.openNowUntil", range.toTime().toString());
            }
            if (time.isBefore(range.fromTime())) {
                return Texts.ofArgumentedMessageCoded("library.opening.opensAt", range.fromTime().toString());
            }
        }
        return Texts.ofMessageCodedOrNative("library.opening.closedNow", "Nyní zavřeno");
    }
}
