/*
 * Gates work attendance loading per department. The provider is asked on each call whether the
 * given department is enabled. If it is, the call goes straight to the wrapped loader with the
 * same arguments. Otherwise load returns null instead of a report, and the wrapped loader is never
 * touched.
 */
package cz.sollania.portaro.ext.powerkey;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.employee.workattendance.EnrichedLocalDates;
import cz.sollania.portaro.erp.employee.workattendance.WorkAtendanceReport;
import cz.sollania.portaro.erp.employee.workattendance.WorkAttendanceReportLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

@RequiredArgsConstructor
public class ConditionalEnabledWorkAttendanceReportLoader implements WorkAttendanceReportLoader {

    private final @NonNull ContextualProvider<@NonNull Department, @NonNull Boolean> enabledProvider;
    private final @NonNull WorkAttendanceReportLoader delegate;

    @Override
    public @Nullable WorkAtendanceReport load(
            final @NonNull List<String> personalNumbers,
            final @NonNull EnrichedLocalDates days,
            final @NonNull Department ctx) {

        // getOn returns a Boolean that is unboxed here, so a null from the provider would throw
        // NullPointerException rather than count as disabled.
        if (enabledProvider.getOn(ctx)) {
            return delegate.load(personalNumbers, days, ctx);

        } else {
            return null;
        }
    }
}
