/*
 * Builds a record editation for a month-attendance record and passes it to
 * MonthAttendanceRecordEditationFiller to fill from a MonthAttendance and its salary data. The
 * four public methods differ on two points. One is whether the editation starts from a new record
 * in the provider's fond or from an existing record. The other is whether fill or fillPlaceholder
 * is run on it. Each method first builds the editation from the factory with the holding
 * departments and ctx under the current authentication, then returns whatever the filler returns.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.DataWithRecord;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.MonthAttendance;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.SalaryData;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Apart from its three injected collaborators it holds no state. Each collaborator is null-checked
 * by the Lombok-generated constructor.
 */
@Slf4j
@RequiredArgsConstructor
public class MonthAttendanceRecordEditationCreator {

    @NonNull
    private final MonthAttendanceRecordEditationFiller monthAttendanceRecordEditationFiller;

    /**
     * Asked for the fond on every new-record call rather than once at construction, so the fond is
     * resolved at call time. The two existing-record methods never use it.
     */
    @NonNull
    private final Provider<@NonNull Fond> monthAttendanceFondProvider;

    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    /**
     * The month attendance, salary, department list, ctx and authentication must all be non-null;
     * Lombok checks throw at entry otherwise.
     */
    public RecordEditation ofNewRecord(@NonNull final MonthAttendance monthAttendance, @NonNull final DataWithRecord<SalaryData> salary, @NonNull final List<Department> holdingDepartments, @NonNull final Department ctx, @NonNull final UserAuthentication currentAuth) {
        Fond fond = monthAttendanceFondProvider.get();
        final RecordEditation recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofNew(fond).build(currentAuth);
        return monthAttendanceRecordEditationFiller.fill(monthAttendance, recordEditation, salary, ctx, currentAuth);
    }

    /**
     * No fond lookup is needed here because the editation is built from the given record.
     * Otherwise it follows the same factory chain as ofNewRecord before the full fill.
     */
    public RecordEditation ofExistingRecord(@NonNull final cz.sollania.portaro.record.Record monthAttendanceRecord, @NonNull final MonthAttendance monthAttendance, @NonNull final DataWithRecord<SalaryData> salary, @NonNull final List<Department> holdingDepartments, @NonNull final Department ctx, @NonNull final UserAuthentication currentAuth) {
        final RecordEditation recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofExisting(monthAttendanceRecord).build(currentAuth);
        return monthAttendanceRecordEditationFiller.fill(monthAttendance, recordEditation, salary, ctx, currentAuth);
    }

    /**
     * Builds exactly the same editation as ofNewRecord. The only difference is that it runs
     * fillPlaceholder instead of fill.
     */
    public RecordEditation ofNewPlaceholderRecord(@NonNull final MonthAttendance monthAttendance, @NonNull final DataWithRecord<SalaryData> salary, @NonNull final List<Department> holdingDepartments, @NonNull final Department ctx, @NonNull final UserAuthentication currentAuth) {
        Fond fond = monthAttendanceFondProvider.get();
        final RecordEditation recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofNew(fond).build(currentAuth);
        return monthAttendanceRecordEditationFiller.fillPlaceholder(monthAttendance, recordEditation, salary, ctx, currentAuth);
    }

    /**
     * Pairs an existing-record editation with fillPlaceholder, completing the fourth combination
     * of record source and fill mode.
     */
    public RecordEditation ofExistingPlaceholderRecord(@NonNull final cz.sollania.portaro.record.Record monthAttendanceRecord, @NonNull final MonthAttendance monthAttendance, @NonNull final DataWithRecord<SalaryData> salary, @NonNull final List<Department> holdingDepartments, @NonNull final Department ctx, @NonNull final UserAuthentication currentAuth) {
        final RecordEditation recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofExisting(monthAttendanceRecord).build(currentAuth);
        return monthAttendanceRecordEditationFiller.fillPlaceholder(monthAttendance, recordEditation, salary, ctx, currentAuth);
    }

}
