/*
 * Holds a time-of-day window with no date or zone attached, built either from hour and minute
 * numbers or from two "HH:mm" strings. The same "HH:mm" pattern is used for parsing and for
 * toString, so a printed range such as "08:30-17:00" splits back into strings that the string
 * factory accepts. The two zoned methods place each end on a caller-supplied date and zone.
 */
package cz.sollania.portaro.commons.date;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import lombok.NonNull;

public record LocalTimeRange(@NonNull LocalTime fromTime, @NonNull LocalTime toTime) {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("HH:mm");

    public static LocalTimeRange of(int fromHour, int fromMinute, int toHour, int toMinute) {
        return new LocalTimeRange(
            LocalTime.of(fromHour, fromMinute),
            LocalTime.of(toHour, toMinute)
        );
    }

    /**
     * The pattern needs two-digit hours, so "08:30" parses but "8:30" throws
     * DateTimeParseException.
     */
    public static LocalTimeRange of(String fromTimeString, String toTimeString) {
        LocalTime fromTime = LocalTime.parse(fromTimeString, FORMATTER);
        LocalTime toTime = LocalTime.parse(toTimeString, FORMATTER);
        return new LocalTimeRange(fromTime, toTime);
    }

    /**
     * Local times that fall into a daylight-saving gap are shifted forward by atZone, so the
     * returned hour can differ from fromTime.
     */
    public ZonedDateTime toZonedFromDate(LocalDate localDate, ZoneId zoneId) {
        return fromTime.atDate(localDate).atZone(zoneId);
    }

    public ZonedDateTime toZonedToDate(LocalDate localDate, ZoneId zoneId) {
        return toTime.atDate(localDate).atZone(zoneId);
    }

    @Override
    public String toString() {
        return fromTime.format(FORMATTER) + "-" + toTime.format(FORMATTER);
    }
}
