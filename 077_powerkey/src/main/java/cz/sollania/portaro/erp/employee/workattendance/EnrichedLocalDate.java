package cz.sollania.portaro.erp.employee.workattendance;

import java.time.DayOfWeek;
import java.time.LocalDate;

import lombok.NonNull;

/**
 * A day with what the calendar says of it: a work day is a day from Monday to Friday that is no
 * holiday.
 */
public record EnrichedLocalDate(
        @NonNull LocalDate date,
        boolean holiday) {

    public boolean isSaturday() {
        return date.getDayOfWeek() == DayOfWeek.SATURDAY;
    }

    public boolean isSunday() {
        return date.getDayOfWeek() == DayOfWeek.SUNDAY;
    }

    public boolean isWorkday() {
        return !isSaturday() && !isSunday() && !holiday;
    }

    /**
     * A holiday that falls on a day from Monday to Friday.
     */
    public boolean isWorkdayHoliday() {
        return holiday && !isSaturday() && !isSunday();
    }
}
