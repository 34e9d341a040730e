package cz.sollania.portaro.erp.employee.workattendance;

import java.time.Duration;

import lombok.NonNull;

/**
 * Work and absence of one day: standard work, overtime work and the absence.
 */
public record WorkAtendanceReportDay(
        @NonNull EnrichedLocalDate day,
        @NonNull Duration standardWork,
        @NonNull Duration overtimeWork,
        @NonNull WorkAtendanceAbsenceSummary absence) {

    public WorkAtendanceReportDay plus(@NonNull WorkAtendanceReportDay other) {
        return new WorkAtendanceReportDay(day, standardWork.plus(other.standardWork), overtimeWork.plus(other.overtimeWork), absence.plus(other.absence));
    }
}
