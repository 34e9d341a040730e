/*
 * Wraps the report's list of days so callers can stream the days, or only their dates, and look
 * one day up by its date.
 */
package cz.sollania.portaro.erp.employee.workattendance;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * The days of an attendance report, in their order.
 */
public record EnrichedLocalDates(
        @NonNull List<EnrichedLocalDate> days) {

    public Stream<EnrichedLocalDate> stream() {
        return days.stream();
    }

    public Stream<LocalDate> streamDates() {
        return stream().map(EnrichedLocalDate::date);
    }

    /**
     * Linear scan: if a date occurs twice, the first one wins. A date outside the list throws
     * IllegalArgumentException, and the message lists every day.
     */
    public EnrichedLocalDate get(@NonNull LocalDate date) {
        return stream()
                .filter(day -> day.date().equals(date))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Day %s is not one of the days %s".formatted(date, days)));
    }
}
