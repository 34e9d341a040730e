/*
 * Holds twenty Duration totals of an attendance report. Two summaries add field by field, so the
 * summaries of several employees fold into one, starting from ZERO. The record does not tie the
 * fields together: totalOvertime or absences is summed like any other field and is not recomputed
 * from its parts.
 */
package cz.sollania.portaro.erp.employee.workattendance;

import java.time.Duration;

import lombok.NonNull;

/**
 * Month totals of an attendance report.
 */
public record WorkAtendanceReportSummary(
        @NonNull Duration fund,
        @NonNull Duration worked,
        @NonNull Duration workdayOvertime,
        @NonNull Duration weekendAndHolidayOvertime,
        @NonNull Duration totalOvertime,
        @NonNull Duration bankOvertime,
        @NonNull Duration doctorVisit,
        @NonNull Duration vacation,
        @NonNull Duration illness,
        @NonNull Duration familyMemberCare,
        @NonNull Duration paragraph,
        @NonNull Duration compensatoryLeave,
        @NonNull Duration unpaidLeave,
        @NonNull Duration unexcusedAbsence,
        @NonNull Duration maternity,
        @NonNull Duration paternity,
        @NonNull Duration employerObstacles,
        @NonNull Duration events,
        @NonNull Duration plan,
        @NonNull Duration absences) {

    /**
     * Identity for plus: adding ZERO gives a summary equal to the other one. The twenty arguments
     * are positional, so a new record component needs one more Duration.ZERO here.
     */
    public static final WorkAtendanceReportSummary ZERO = new WorkAtendanceReportSummary(Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO,
            Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO,
            Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO, Duration.ZERO);

    /**
     * Each component is added to the same component of o, in declaration order; for example, a
     * fund of 160h plus a fund of 168h gives 336h. Duration.plus throws ArithmeticException on
     * overflow. Every component is a Duration, so a swapped or repeated argument would still
     * compile.
     */
    public WorkAtendanceReportSummary plus(@NonNull WorkAtendanceReportSummary o) {
        return new WorkAtendanceReportSummary(fund.plus(o.fund), worked.plus(o.worked), workdayOvertime.plus(o.workdayOvertime),
                weekendAndHolidayOvertime.plus(o.weekendAndHolidayOvertime), totalOvertime.plus(o.totalOvertime), bankOvertime.plus(o.bankOvertime),
                doctorVisit.plus(o.doctorVisit), vacation.plus(o.vacation), illness.plus(o.illness), familyMemberCare.plus(o.familyMemberCare),
                paragraph.plus(o.paragraph), compensatoryLeave.plus(o.compensatoryLeave), unpaidLeave.plus(o.unpaidLeave),
                unexcusedAbsence.plus(o.unexcusedAbsence), maternity.plus(o.maternity), paternity.plus(o.paternity),
                employerObstacles.plus(o.employerObstacles), events.plus(o.events), plan.plus(o.plan), absences.plus(o.absences));
    }
}
