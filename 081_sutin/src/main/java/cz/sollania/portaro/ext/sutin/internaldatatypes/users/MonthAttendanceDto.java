package cz.sollania.portaro.ext.sutin.internaldatatypes.users;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Záznam měsíční docházky
 */
public record MonthAttendanceDto(
        @NonNull String rowId,
        @NonNull Integer periodId,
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
        @Nullable IdpCompensationType idpCompensation
) {
}
