package cz.sollania.portaro.erp.employee.workattendance;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Attendance of one or more employees over some days: the month totals and a report per day.
 * Reports of several employees add up, totals to totals and day to the same day.
 */
public record WorkAtendanceReport(
        @NonNull WorkAtendanceReportSummary summary,
        @NonNull List<WorkAtendanceReportDay> days) {

    public static final WorkAtendanceReport EMPTY = new WorkAtendanceReport(WorkAtendanceReportSummary.ZERO, List.of());

    public WorkAtendanceReport plus(@NonNull WorkAtendanceReport other) {
        Map<EnrichedLocalDate, WorkAtendanceReportDay> byDay = new LinkedHashMap<>();
        Stream.concat(days.stream(), other.days.stream()).forEach(day -> byDay.merge(day.day(), day, WorkAtendanceReportDay::plus));
        return new WorkAtendanceReport(summary.plus(other.summary), List.copyOf(byDay.values()));
    }
}
