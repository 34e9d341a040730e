package cz.sollania.portaro.erp.employee.workattendance;

import cz.sollania.portaro.department.Department;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Loads the attendance report of the employees given by their personal numbers over the given
 * days; null when attendance is not loaded on the department.
 */
public interface WorkAttendanceReportLoader {

    @Nullable WorkAtendanceReport load(@NonNull List<String> personalNumbers, @NonNull EnrichedLocalDates days, @NonNull Department ctx);
}
