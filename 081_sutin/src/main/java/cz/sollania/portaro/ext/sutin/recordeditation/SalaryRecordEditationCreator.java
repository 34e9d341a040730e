/*
 * Builds the record editation for one salary entry of an imported worker, either on a new record
 * whose fond depends on the salary type or on an already stored salary record. Both paths open the
 * editation through recordEditationFactory with the holding and context departments. They then
 * hand it, together with the salary data and the employment-status record, to
 * SalaryRecordEditationFiller and return its result. This class only picks the fond and opens the
 * editation; the field values come from the filler.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.NonFatalImportException;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.DataWithRecord;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.JobData;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.SalaryData;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class SalaryRecordEditationCreator {

    @NonNull private final SalaryRecordEditationFiller salaryRecordEditationFiller;
    @NonNull private final Provider<@NonNull Fond> monthlySalaryFondProvider;
    @NonNull private final Provider<@NonNull Fond> hourlySalaryFondProvider;
    @NonNull private final RecordEditationFactory recordEditationFactory;


    public RecordEditation ofNewRecord(
        @NonNull final SalaryData salaryData,
        @NonNull final DataWithRecord<JobData> employmentStatus,
        @NonNull final List<Department> holdingDepartments,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        // The check comes before the switch because switching on a null enum throws
        // NullPointerException; this way the caller gets a NonFatalImportException that names the
        // offending salary data instead.
        if (salaryData.salaryType() == null)
            throw new NonFatalImportException("Cannot determine salary fond. Missing salary type in %s".formatted(salaryData));

        // The switch expression has no default branch, so it compiles only while it covers every
        // salary type constant; a monthly salary gets the monthly fond and an hourly salary gets
        // the hourly fond.
        final var salaryFond = switch (salaryData.salaryType()) {
            case MONTHLY -> monthlySalaryFondProvider.get();
            case HOURLY -> hourlySalaryFondProvider.get();
        };

        final var recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofNew(salaryFond)
                .build(currentAuth);

        return salaryRecordEditationFiller.fill(salaryData, recordEditation, employmentStatus, ctx, currentAuth);
    }

    /**
     * The passed salary record keeps its own fond, so unlike ofNewRecord this path needs no salary
     * type and does not check for one; a missing type is left to the filler.
     */
    public RecordEditation ofExistingRecord(
        @NonNull final Record salaryRecord,
        @NonNull final SalaryData salaryData,
        @NonNull final DataWithRecord<JobData> employmentStatus,
        @NonNull final List<Department> holdingDepartments,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        final var recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofExisting(salaryRecord)
                .build(currentAuth);

        return salaryRecordEditationFiller.fill(salaryData, recordEditation, employmentStatus, ctx, currentAuth);
    }


}
