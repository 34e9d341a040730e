/*
 * Copies one person's job data from a JobData value into a record editation for a job-file record,
 * one subfield at a time. On every call, fill writes the row id, a link to the person's user
 * record, the current-active flag and the job-file validity range. It writes each other value only
 * when its source is non-null. Coded values such as nationality, gender or job place are stored as
 * the string their portaro-value accessor returns. The method changes the editation it is given
 * and returns that same instance, so callers build the editation first and pass it in.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.JobData;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;

import java.math.BigDecimal;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class JobFileRecordEditationFiller {

    /**
     * Does every subfield write in fill except the one for the work placement end date.
     */
    @NonNull
    private final RecordEditationHelper recordEditationHelper;

    /**
     * Used only for the work placement end date and for turning the job-file valid-from and
     * valid-to values into a single range.
     */
    @NonNull
    private final SutinDateUtils sutinDateUtils;

    /**
     * Every argument is null-checked at entry by Lombok, and ctx and currentAuth are passed
     * through to each write. A null source value skips its step, so this method makes no write for
     * that subfield. On an existing record, whatever the editation already holds there is not
     * changed by this code.
     */
    public RecordEditation fill(@NonNull final JobData jobData, @NonNull final RecordEditation recordEditation, @NonNull final cz.sollania.portaro.record.Record userRecord, @NonNull final Department ctx, @NonNull final UserAuthentication currentAuth) {
		// rowId
        recordEditationHelper.setStringTopFieldValue(jobData.rowId(), RecordSutinSpecificFields.RowId.TYPE_ID, recordEditation, ctx, currentAuth);

        // personLink.refholder
        DetailedRecordValueCommand userRecordLinkCmd = new DetailedRecordValueCommand(userRecord, ctx, currentAuth);
        // The link is built from the whole user record wrapped with the department and
        // authentication, not from a bare id. Like the row id, it is written on every call with no
        // null check.
        recordEditationHelper.setRecordIdSubfieldValue(userRecordLinkCmd, true, RecordSutinSpecificFields.PersonLink.TYPE_ID, true, RecordSutinSpecificFields.PersonLink.Refholder.TYPE_ID, recordEditation);

        // personalData.birthDate
        if (jobData.birthDate() != null) {
            recordEditationHelper.setDateSubfieldValue(jobData.birthDate(), true, RecordSutinSpecificFields.FondJobFile.PersonalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.PersonalData.BirthDate.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // personalData.personalIdentificationNumber
        if (jobData.personalIdentificationNumber() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.personalIdentificationNumber(), true, RecordSutinSpecificFields.FondJobFile.PersonalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.PersonalData.PersonalIdentificationNumber.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // personalData.birthPlace
        if (jobData.birthPlace() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.birthPlace(), true, RecordSutinSpecificFields.FondJobFile.PersonalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.PersonalData.BirthPlace.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // personalData.nationality
        if (jobData.nationality() != null) {
            // The nationality object itself is not stored. Its getPortaroVal() string goes into
            // the subfield, and the same pattern is used for education level, gender and
            // foreclosure.
            recordEditationHelper.setStringSubfieldValue(jobData.nationality().getPortaroVal(), true, RecordSutinSpecificFields.FondJobFile.PersonalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.PersonalData.Nationality.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // personalData.educationLevel
        if (jobData.educationLevel() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.educationLevel().getPortaroVal(), true, RecordSutinSpecificFields.FondJobFile.PersonalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.PersonalData.EducationLevel.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // personalData.educationInstitution
        if (jobData.educationInstitution() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.educationInstitution(), true, RecordSutinSpecificFields.FondJobFile.PersonalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.PersonalData.EducationInstitution.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // personalData.gender
        if (jobData.gender() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.gender().getPortaroVal(), true, RecordSutinSpecificFields.FondJobFile.PersonalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.PersonalData.Gender.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // jobFile.identificationCardNumber
        if (jobData.identificationCardNumber() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.identificationCardNumber(), true, RecordSutinSpecificFields.FondJobFile.JobFile.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.JobFile.IdentificationCardNumber.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // jobFile.jobPlace
        if (jobData.jobPlace() != null) {
            // Job place, health insurance code and handicap are read with portaroVal() instead of
            // getPortaroVal(). Either way a string, not the object, reaches the subfield.
            recordEditationHelper.setStringSubfieldValue(jobData.jobPlace().portaroVal(), true, RecordSutinSpecificFields.FondJobFile.JobFile.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.JobFile.JobPlace.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // jobFile.identityCardNumber
        if (jobData.identityCardNumber() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.identityCardNumber(), true, RecordSutinSpecificFields.FondJobFile.JobFile.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.JobFile.IdentityCardNumber.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // jobFile.identityCardValidity
        if (jobData.identityCardValidity() != null) {
            recordEditationHelper.setDateSubfieldValue(jobData.identityCardValidity(), true, RecordSutinSpecificFields.FondJobFile.JobFile.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.JobFile.IdentityCardValidity.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // jobFile.workPlacementValidity
        if (jobData.workPlacementEndDate() != null) {
            // This is the only optional value written through sutinDateUtils.setDay. It receives
            // the subfield type id alone, without the JobFile parent type id that the neighbouring
            // helper calls pass.
            sutinDateUtils.setDay(jobData.workPlacementEndDate(), RecordSutinSpecificFields.FondJobFile.JobFile.WorkPlacementValidity.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // jobFile.healthInsuranceCode
        if (jobData.healthInsuranceCode() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.healthInsuranceCode().portaroVal(), true, RecordSutinSpecificFields.FondJobFile.JobFile.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.JobFile.HealthInsuranceCode.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // jobFile.handicap
        if (jobData.handicap() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.handicap().portaroVal(), true, RecordSutinSpecificFields.FondJobFile.JobFile.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.JobFile.Handicap.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // jobFileValidity.validity
        recordEditationHelper.setBooleanSubfieldValue(jobData.isSutinCurrentActive(), true, RecordSutinSpecificFields.FondJobFile.JobFileValidity.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.JobFileValidity.Validity.TYPE_ID, recordEditation, ctx, currentAuth);
        // jobFileValidity.timeValidity
        final DatetimeRange validityRange = sutinDateUtils.validityRange(jobData.jobFileValidFrom(), jobData.jobFileValidTo());
        // Together with the current-active flag written just above, this range is set on every
        // call. Neither jobFileValidFrom nor jobFileValidTo is null-checked here, so how missing
        // bounds turn into a range is decided inside validityRange.
        recordEditationHelper.setDatetimeRangeSubfieldValue(validityRange, true, RecordSutinSpecificFields.FondJobFile.JobFileValidity.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.JobFileValidity.TimeValidity.TYPE_ID, recordEditation, ctx, currentAuth);
        // additionalData.maternityBeginDate
        if (jobData.maternityBeginDate() != null) {
            recordEditationHelper.setDateSubfieldValue(jobData.maternityBeginDate(), true, RecordSutinSpecificFields.FondJobFile.AdditionalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.AdditionalData.MaternityBeginDate.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // additionalData.maternityEndDate
        if (jobData.maternityEndDate() != null) {
            recordEditationHelper.setDateSubfieldValue(jobData.maternityEndDate(), true, RecordSutinSpecificFields.FondJobFile.AdditionalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.AdditionalData.MaternityEndDate.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // additionalData.parentalBeginDate
        if (jobData.parentalBeginDate() != null) {
            recordEditationHelper.setDateSubfieldValue(jobData.parentalBeginDate(), true, RecordSutinSpecificFields.FondJobFile.AdditionalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.AdditionalData.ParentalBeginDate.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // additionalData.parentalEndDate
        if (jobData.parentalEndDate() != null) {
            recordEditationHelper.setDateSubfieldValue(jobData.parentalEndDate(), true, RecordSutinSpecificFields.FondJobFile.AdditionalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.AdditionalData.ParentalEndDate.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // additionalData.claimedChildren
        if (jobData.claimedChildren() != null) {
            // The count is unboxed to a primitive for BigDecimal.valueOf. The null check above is
            // what keeps that unboxing from throwing a NullPointerException, and the
            // unclaimed-children step below relies on the same guard.
            recordEditationHelper.setNumberSubfieldValue(BigDecimal.valueOf(jobData.claimedChildren()), true, RecordSutinSpecificFields.FondJobFile.AdditionalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.AdditionalData.ClaimedChildren.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // additionalData.unclaimedChildren
        if (jobData.unclaimedChildren() != null) {
            recordEditationHelper.setNumberSubfieldValue(BigDecimal.valueOf(jobData.unclaimedChildren()), true, RecordSutinSpecificFields.FondJobFile.AdditionalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.AdditionalData.UnclaimedChildren.TYPE_ID, recordEditation, ctx, currentAuth);
        }
        // additionalData.foreclosure
        if (jobData.foreclosure() != null) {
            recordEditationHelper.setStringSubfieldValue(jobData.foreclosure().getPortaroVal(), true, RecordSutinSpecificFields.FondJobFile.AdditionalData.TYPE_ID, true, RecordSutinSpecificFields.FondJobFile.AdditionalData.Foreclosure.TYPE_ID, recordEditation, ctx, currentAuth);
        }

        // Hands back the instance that was passed in, now carrying the written values, so callers
        // may use either reference.
        return recordEditation;
    }

}
