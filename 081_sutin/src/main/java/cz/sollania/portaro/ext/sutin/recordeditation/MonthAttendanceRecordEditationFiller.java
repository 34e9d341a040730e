/*
 * Copies one monthly attendance entry into a record editation and links that record to the salary
 * record of the same employee. fill writes the row ID, the salary link, the approval state and the
 * period unconditionally. It then writes each overtime, on-call, compensation and note value only
 * when that value is non-null. fillPlaceholder writes just the first four, taking the row ID from
 * SutinUserLoader instead of from the attendance. Both methods mutate and return the editation
 * they receive, and both need a salary whose record is already loaded.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.ext.sutin.SutinUserLoader;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.DataWithRecord;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.MonthAttendance;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.SalaryData;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;

import java.math.BigDecimal;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public class MonthAttendanceRecordEditationFiller {

    @NonNull private final RecordEditationHelper recordEditationHelper;

    /**
     * state() is dereferenced without a null check, so a missing approval state throws a
     * NullPointerException after the row ID and salary link are already on the editation and
     * before any optional value is written.
     */
    public RecordEditation fill(@NonNull MonthAttendance monthAttendance, @NonNull RecordEditation recordEditation,
                                @NonNull DataWithRecord<SalaryData> salary,
                                @NonNull Department ctx,
                                @NonNull UserAuthentication currentAuth) {

        // TopFields
        recordEditationHelper.setStringTopFieldValue(monthAttendance.rowId(), RecordSutinSpecificFields.RowId.TYPE_ID, recordEditation, ctx, currentAuth);

        // Refholder
        Record salaryRecord = Objects.requireNonNull(salary.getRecord());
        // salary.getRecord() was just passed through requireNonNull, so a salary that has no
        // record fails before this point instead of producing an empty link.
        DetailedRecordValueCommand userRecordLinkCmd = new DetailedRecordValueCommand(salaryRecord, ctx, currentAuth);
        // Writes the salary record's ID into the refholder subfield of the salary link field, so
        // the attendance record points at that salary.
        recordEditationHelper.setRecordIdSubfieldValue(userRecordLinkCmd, true, RecordSutinSpecificFields.SalaryLink.TYPE_ID, true, RecordSutinSpecificFields.SalaryLink.Refholder.TYPE_ID, recordEditation);

        // Approvement state
        recordEditationHelper.setStringSubfieldValue(monthAttendance.state().getPortaroVal(), true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovementState.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovementState.State.TYPE_ID, recordEditation, ctx, currentAuth);

        // Period
        recordEditationHelper.setStringSubfieldValue(monthAttendance.yearMonth(), true, RecordSutinSpecificFields.MonthlyAttendanceFond.Period.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.Period.Id.TYPE_ID, recordEditation, ctx, currentAuth);

        // Approved overtime
        if (monthAttendance.approvedWorkdayOvertime() != null) {
            // The overtime is converted through doubleValue(), and BigDecimal.valueOf(double) uses
            // the double's shortest decimal text, so 0.1 is stored as 0.1 rather than a long
            // binary expansion. A null value leaves the subfield untouched.
            recordEditationHelper.setNumberSubfieldValue(BigDecimal.valueOf(monthAttendance.approvedWorkdayOvertime().doubleValue()), true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovedOvertime.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovedOvertime.Workday.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // Weekend and bank overtime share the ApprovedOvertime field with the workday value and
        // differ only in the subfield they fill. Each is written independently when present.
        if (monthAttendance.approvedWeekendOvertime() != null) {
            recordEditationHelper.setNumberSubfieldValue(BigDecimal.valueOf(monthAttendance.approvedWeekendOvertime().doubleValue()), true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovedOvertime.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovedOvertime.Weekend.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        if (monthAttendance.approvedBankOvertime() != null) {
            recordEditationHelper.setNumberSubfieldValue(BigDecimal.valueOf(monthAttendance.approvedBankOvertime().doubleValue()), true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovedOvertime.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovedOvertime.Bank.TYPE_ID, recordEditation, ctx, currentAuth);
        }

        // On call
        if (monthAttendance.onCallDays() != null) {
            // intValue() drops any fractional part before the value is stored, so on-call days and
            // weeks always reach the record as whole numbers.
            recordEditationHelper.setNumberSubfieldValue(BigDecimal.valueOf(monthAttendance.onCallDays().intValue()), true, RecordSutinSpecificFields.MonthlyAttendanceFond.OnCall.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.OnCall.Days.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        if (monthAttendance.onCallWeeks() != null) {
            recordEditationHelper.setNumberSubfieldValue(BigDecimal.valueOf(monthAttendance.onCallWeeks().intValue()), true, RecordSutinSpecificFields.MonthlyAttendanceFond.OnCall.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.OnCall.Weeks.TYPE_ID, recordEditation, ctx, currentAuth);
        }

        // Compensation
        if (monthAttendance.overtimeCompensation() != null) {
            // Each compensation kind is stored as its portaro value string, is optional, and
            // targets its own subfield of the shared Compensation field.
            recordEditationHelper.setStringSubfieldValue(monthAttendance.overtimeCompensation().getPortaroVal(), true, RecordSutinSpecificFields.MonthlyAttendanceFond.Compensation.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.Compensation.Overtime.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        if (monthAttendance.onCallCompensation() != null) {
            recordEditationHelper.setStringSubfieldValue(monthAttendance.onCallCompensation().getPortaroVal(), true, RecordSutinSpecificFields.MonthlyAttendanceFond.Compensation.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.Compensation.OnCall.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        if (monthAttendance.idpCompensation() != null) {
            recordEditationHelper.setStringSubfieldValue(monthAttendance.idpCompensation().getPortaroVal(), true, RecordSutinSpecificFields.MonthlyAttendanceFond.Compensation.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.Compensation.Idp.TYPE_ID, recordEditation, ctx, currentAuth);
        }

        // Note
        if (monthAttendance.note() != null) {
            // Only null is skipped, so an empty note is still written.
            recordEditationHelper.setStringSubfieldValue(monthAttendance.note(), true, RecordSutinSpecificFields.MonthlyAttendanceFond.Note.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.Note.Text.TYPE_ID, recordEditation, ctx, currentAuth);
        }

        // Returns the same instance it was given, now filled.
        return recordEditation;
    }

    /**
     * Fills a placeholder with only the row ID, salary link, approval state and period. Its row ID
     * is derived by SutinUserLoader from both the attendance and the salary. No overtime, on-call,
     * compensation or note is written, even when the attendance carries them.
     */
    public RecordEditation fillPlaceholder(@NonNull MonthAttendance monthAttendance, @NonNull RecordEditation recordEditation,
                                           @NonNull DataWithRecord<SalaryData> salary,
                                           @NonNull Department ctx,
                                           @NonNull UserAuthentication currentAuth) {

        // Fill placeholder's row ID.
        recordEditationHelper.setStringTopFieldValue(SutinUserLoader.monthlyAttendancePlaceholderId(monthAttendance, salary), RecordSutinSpecificFields.RowId.TYPE_ID, recordEditation, ctx, currentAuth);

        // Refholder
        Record salaryRecord = Objects.requireNonNull(salary.getRecord());
        // As in fill, the requireNonNull just above makes a salary without a record fail before
        // the link is built.
        DetailedRecordValueCommand userRecordLinkCmd = new DetailedRecordValueCommand(salaryRecord, ctx, currentAuth);
        recordEditationHelper.setRecordIdSubfieldValue(userRecordLinkCmd, true, RecordSutinSpecificFields.SalaryLink.TYPE_ID, true, RecordSutinSpecificFields.SalaryLink.Refholder.TYPE_ID, recordEditation);

        // Approvement state
        recordEditationHelper.setStringSubfieldValue(monthAttendance.state().getPortaroVal(), true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovementState.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.ApprovementState.State.TYPE_ID, recordEditation, ctx, currentAuth);

        // Period
        recordEditationHelper.setStringSubfieldValue(monthAttendance.yearMonth(), true, RecordSutinSpecificFields.MonthlyAttendanceFond.Period.TYPE_ID, true, RecordSutinSpecificFields.MonthlyAttendanceFond.Period.Id.TYPE_ID, recordEditation, ctx, currentAuth);

        return recordEditation;
    }
}
