/*
 * Writes imported salary values into a salary record editation: the source row id, a link to the
 * employment-status record and the validity range, and then branches on the salary type. Each step
 * writes to the same editation through RecordEditationHelper, in a fixed order. The same editation
 * object is returned, so SalaryRecordEditationCreator can pass the result straight back to its
 * caller.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.erp.RecordSutinSpecificFields.FondSalaryCost;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.DataWithRecord;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.JobData;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.SalaryData;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import static java.util.Objects.requireNonNull;

@Slf4j
@AllArgsConstructor
public class SalaryRecordEditationFiller {

    @NonNull private final RecordEditationHelper recordEditationHelper;
    @NonNull private final SutinDateUtils sutinDateUtils;


    public RecordEditation fill(
        @NonNull final SalaryData salaryData,
        @NonNull final RecordEditation recordEditation,
        @NonNull final DataWithRecord<JobData> employmentStatus,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        // The source row id is written as a string into the RowId top field.
        recordEditationHelper.setStringTopFieldValue(
                salaryData.rowId(),
                RecordSutinSpecificFields.RowId.TYPE_ID,
                recordEditation,
                ctx,
                currentAuth
        );

        // requireNonNull fails fast with a NullPointerException when the employment status has no
        // record yet, because there would be nothing to link to.
        final var employmentStatusRecordLinkCmd = new DetailedRecordValueCommand(
                requireNonNull(employmentStatus.getRecord()),
                ctx,
                currentAuth
        );

        // Links the salary record to the employment-status record by putting that record's id into
        // the Refholder subfield under the EmploymentStatus field.
        recordEditationHelper.setRecordIdSubfieldValue(
                employmentStatusRecordLinkCmd,
                true,
                FondSalaryCost.EmploymentStatus.TYPE_ID,
                true,
                FondSalaryCost.EmploymentStatus.Refholder.TYPE_ID,
                recordEditation
        );

        // SutinDateUtils combines validFrom and validTo into a single range, which is then written
        // as one datetime-range subfield instead of two separate dates.
        final var validityRange = sutinDateUtils.validityRange(
                salaryData.validFrom(),
                salaryData.validTo()
        );

        recordEditationHelper.setDatetimeRangeSubfieldValue(
                validityRange,
                true,
                FondSalaryCost.Validity.TYPE_ID,
                true,
                FondSalaryCost.Validity.TimeValidity.TYPE_ID,
                recordEditation,
                ctx,
                currentAuth
        );

        // Unlike SalaryRecordEditationCreator.ofNewRecord, this method only logs a missing salary
        // type; the row id, link and validity already written stay on the editation, and the
        // editation is still returned.
        if (salaryData.salaryType() == null) {
            log.error("Missing salary type information, cannot determine salary values! {}", salaryData);

        } else switch (salaryData.salaryType()) {
            case MONTHLY -> fillMonthlySalaryData(salaryData, recordEditation, ctx, currentAuth);
            case HOURLY -> fillHourlySalaryData(salaryData, recordEditation, ctx, currentAuth);
        }

        return recordEditation;
    }


    private void fillMonthlySalaryData(
        @NonNull final SalaryData salaryData,
        @NonNull final RecordEditation recordEditation,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) { }

    private void fillHourlySalaryData(
        @NonNull final SalaryData salaryData,
        @NonNull final RecordEditation recordEditation,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) { }

}
