package cz.sollania.portaro.erp.employee.workattendance;

import java.time.Duration;
import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Time of absence on one day and the reasons of it.
 */
public record WorkAtendanceAbsenceSummary(
        @NonNull Duration duration,
        @NonNull List<AbsenceReason> reasons) {

    public WorkAtendanceAbsenceSummary plus(@NonNull WorkAtendanceAbsenceSummary other) {
        return new WorkAtendanceAbsenceSummary(duration.plus(other.duration), Stream.concat(reasons.stream(), other.reasons.stream()).distinct().toList());
    }
}
