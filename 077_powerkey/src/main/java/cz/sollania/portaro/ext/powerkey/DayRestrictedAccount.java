/*
 * Pairs an account with the kind of day it applies to. Each static factory fixes one
 * AccountDayType, so callers write workday(acc) instead of naming the constant.
 */
package cz.sollania.portaro.ext.powerkey;

import lombok.NonNull;

public record DayRestrictedAccount (
        @NonNull AccountDayType dayType,
        @NonNull Account account) {

    public static DayRestrictedAccount whenever(Account acc) { return new DayRestrictedAccount(AccountDayType.WHENEVER, acc); }
    public static DayRestrictedAccount workday(Account acc) { return new DayRestrictedAccount(AccountDayType.WORK_DAY, acc); }
    public static DayRestrictedAccount saturday(Account acc) { return new DayRestrictedAccount(AccountDayType.SATURDAY, acc); }
    public static DayRestrictedAccount sunday(Account acc) { return new DayRestrictedAccount(AccountDayType.SUNDAY, acc); }
    public static DayRestrictedAccount holiday(Account acc) { return new DayRestrictedAccount(AccountDayType.HOLIDAY, acc); }

    /**
     * Renders as the day type's id followed directly by the account's own string form, with no
     * separator between them.
     */
    @Override
    public String toString() { return this.dayType.getId() + this.account; }
}
