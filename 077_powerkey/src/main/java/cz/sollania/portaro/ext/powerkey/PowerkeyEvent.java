/*
 * One minute-valued entry of an account, for one person on one day. Its predicates pick entries by
 * account, by day type, or by both.
 */
package cz.sollania.portaro.ext.powerkey;

import cz.sollania.portaro.erp.employee.workattendance.EnrichedLocalDate;

import java.time.Duration;

import lombok.NonNull;

public record PowerkeyEvent (
        @NonNull String osCislo, // evidencni cislo
        @NonNull EnrichedLocalDate day,
        @NonNull Account account,
        @NonNull Duration duration) {

    public boolean matches(@NonNull Account account) {
        // Compares with ==, not equals, so it matches only the identical Account instance.
        return this.account == account;
    }

    public boolean matches(
            @NonNull AccountDayType refDayType) {

        // The switch has no default, so a new AccountDayType constant fails compilation until a
        // case is added here. HOLIDAY tests isWorkdayHoliday, and WHENEVER accepts every day.
        return switch (refDayType) {
            case WORK_DAY -> day.isWorkday();
            case SATURDAY -> day.isSaturday();
            case SUNDAY -> day.isSunday();
            case HOLIDAY -> day.isWorkdayHoliday();
            case WHENEVER -> true;
        };
    }

    public boolean matches(
            @NonNull Account account,
            @NonNull AccountDayType dayType) {

        // The account test runs first and short-circuits the day-type check.
        return matches(account) && matches(dayType);
    }

}
