/*
 * Turns a monthly attendance DTO into a record whose validity range covers one calendar month. The
 * numeric period id is rendered as a "yyyy-MM" string. That string is stored as yearMonth and is
 * also parsed into a YearMonth, which SutinDateUtils turns into the range.
 */
package cz.sollania.portaro.ext.sutin.businessdatatypes.users;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.IdpCompensationType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.MonthAttendanceDto;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.MonthAttendanceState;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.OnCallCompensationType;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.OvertimeCompensationType;

import java.time.YearMonth;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

public record MonthAttendance(
        @NonNull String rowId,
        @NonNull String yearMonth,
        @NonNull String elementId,
        @Nullable String note,
        @NonNull MonthAttendanceState state,
        @Nullable Double approvedWorkdayOvertime,
        @Nullable Double approvedWeekendOvertime,
        @Nullable Double approvedBankOvertime,
        @Nullable Integer onCallDays,
        @Nullable Integer onCallWeeks,
        @Nullable OvertimeCompensationType overtimeCompensation,
        @Nullable OnCallCompensationType onCallCompensation,
        @Nullable IdpCompensationType idpCompensation,

        @NonNull DatetimeRange validityRange) implements TimeValidited {

    @NonNull
    public static MonthAttendance fromDto(@NonNull MonthAttendanceDto data, @NonNull SutinDateUtils sutinDateUtils) {
        String yearMonthString = periodToString(data.periodId());
        YearMonth yearMonth = parseYearMonth(yearMonthString);

        // Every DTO field is copied unchanged; only the range is computed.
        return new MonthAttendance(data.rowId(), yearMonthString, data.elementId(), data.note(), data.state(),
                data.approvedWorkdayOvertime(), data.approvedWeekendOvertime(), data.approvedBankOvertime(),
                data.onCallDays(), data.onCallWeeks(), data.overtimeCompensation(), data.onCallCompensation(),
                data.idpCompensation(),

                sutinDateUtils.validityRange(yearMonth));

    }

    /**
     * Requires exactly six digits, year first, so periodId 202403 gives "2024-03". A five-digit or
     * negative value fails the assertion with an IllegalArgumentException. A null periodId fails
     * earlier, on toString().
     */
    private static String periodToString(Integer periodId) {
        String str = periodId.toString();
        Assert.isTrue(str.matches("\\d\\d\\d\\d\\d\\d"), () -> "Wrong date format! %s".formatted(str));

        String year = str.substring(0, 4);
        String month = str.substring(4, 6);

        return year + "-" + month;
    }

    /**
     * The regex does not check the month, so a period such as 202413 passes periodToString and
     * then fails here with a DateTimeParseException.
     */
    private static YearMonth parseYearMonth(String yearMonth) {
        return YearMonth.parse(yearMonth);
    }

    /**
     * Leaves out the attendance figures and the note, giving just the identifiers and the month.
     */
    @NonNull
    public String toBriefString() {
        return "MonthAttendance[rowId=" + rowId + ", yearMonth=" + yearMonth + ", elementId=" + elementId + "]";
    }

}
