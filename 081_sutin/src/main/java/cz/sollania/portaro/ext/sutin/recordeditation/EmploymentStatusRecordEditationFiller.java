/*
 * Writes the data of one job entry into a given record editation for an employment status and
 * returns that same editation. It first writes the row id, a link to the person's record, the
 * personal number and three dates, and only then requires a contract type. Without a contract type
 * it throws NonFatalImportException, but the values set so far stay in the editation. With a
 * contract type it writes the contract subfields, the validity range and the weekly hours (or the
 * import problems in their place), and links work position, employer and division records. Linked
 * records are looked up by id and loaded, and the cache entries of the work position and employer
 * records are evicted once linked. A missing optional value is skipped, and a failed lookup is
 * only logged.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.cache.CacheDeletableById;
import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.ext.sutin.NonFatalImportException;
import cz.sollania.portaro.ext.sutin.SutinDateUtils;
import cz.sollania.portaro.ext.sutin.SutinRecordDataLoader;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.JobData;
import cz.sollania.portaro.ext.sutin.internaldatatypes.ImportedValue;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.slf4j.spi.LoggingEventBuilder;

/**
 * Class responsible for filling employment status record editation with data from {@link JobData job file}.
 */
@Slf4j
@RequiredArgsConstructor
public class EmploymentStatusRecordEditationFiller {
    /**
     * Turns external ids from the job data into record UUIDs, optionally scoped to a fond.
     */
    private final @NonNull SutinRecordDataLoader sutinRecordDataLoader;
    /**
     * Loads the full Record for a resolved UUID so it can be wrapped in a
     * DetailedRecordValueCommand for linking.
     */
    private final @NonNull ByIdLoadable<Record, UUID> recordLoader;
    private final @NonNull RecordEditationHelper recordEditationHelper;
    /**
     * Evicted by id after the work position or employer is linked; the division record is not
     * evicted.
     */
    private final @NonNull CacheDeletableById recordCache;
    /**
     * Used only to name the fond in the "company not found" log message; the employer lookup
     * itself passes no fond.
     */
    private final @NonNull Provider<@NonNull Fond> companyFondProvider;
    private final @NonNull Provider<@NonNull Fond> workPositionFondProvider;
    /**
     * Used only to name the fond in the "division not found" log message.
     */
    private final @NonNull Provider<@NonNull Fond> divisionFondProvider;
    private final @NonNull SutinDateUtils sutinDateUtils;
    /**
     * Maps a division id from the job data to a Record; a null result is treated as not found.
     */
    private final @NonNull Function<String, Record> sutinCompanyByDivisionElementIdLoader;

    /**
     * Mutates recordEditation in place and returns it. weeklyHours arrives already parsed as
     * either Ok or Problems. importStartTimestamp is used only to check the active flag against
     * the validity range. A missing contract type ends in an exception only after the row id,
     * person link, personal number and dates are set.
     */
    public RecordEditation fill(
        final @NonNull JobData jobData,
        final @NonNull RecordEditation recordEditation,
        final @NonNull Record userRecord,
        final @NonNull ImportedValue<BigDecimal> weeklyHours,
        final @NonNull Instant importStartTimestamp,
        final @NonNull Department ctx,
        final @NonNull UserAuthentication currentAuth
    ) {
        // The row id is written as a top-level field, unlike the other values, which are written
        // as subfields.
        this.recordEditationHelper.setStringTopFieldValue(
            jobData.rowId(),
            RecordSutinSpecificFields.RowId.TYPE_ID,
            recordEditation,
            ctx,
            currentAuth
        );

        // Links the employment status to the given user record through the person link field.
        final var userRecordLinkCmd = new DetailedRecordValueCommand(userRecord, ctx, currentAuth);
        this.recordEditationHelper.setRecordIdSubfieldValue(
            userRecordLinkCmd,
            true,
            RecordSutinSpecificFields.PersonLink.TYPE_ID,
            true,
            RecordSutinSpecificFields.PersonLink.Refholder.TYPE_ID,
            recordEditation
        );

        // A missing personal number does not stop the import. The brief form goes to the error
        // log, and the full job data appears only at debug level.
        if (jobData.personalNumber() != null) {
            this.recordEditationHelper.setStringSubfieldValue(
                jobData.personalNumber(),
                true,
                RecordSutinSpecificFields.EmploymentStatus.EmploymentData.TYPE_ID,
                true,
                RecordSutinSpecificFields.EmploymentStatus.EmploymentData.PersonalNumber.TYPE_ID,
                recordEditation,
                ctx,
                currentAuth
            );
        } else {
            log.error("Missing personal number in {} for user {}", jobData.toBriefString(), userRecord);
            log.debug("Missing personal number in {} for user {}", jobData, userRecord);
        }
        // The begin, test-time end and end dates are set before the contract type check, so they
        // are written even when the exception below is thrown.
        this.sutinDateUtils.setDay(
            jobData.beginDate(),
            RecordSutinSpecificFields.EmploymentStatus.JobData.JobBeginDate.TYPE_ID,
            recordEditation,
            ctx,
            currentAuth
        );
        this.sutinDateUtils.setDay(
            jobData.testTime(),
            RecordSutinSpecificFields.EmploymentStatus.JobData.TestTimeEndDate.TYPE_ID,
            recordEditation,
            ctx,
            currentAuth
        );
        this.sutinDateUtils.setDay(
            jobData.endDate(),
            RecordSutinSpecificFields.EmploymentStatus.JobData.JobEndDate.TYPE_ID,
            recordEditation,
            ctx,
            currentAuth
        );

        // The contract type gates every later value. Without it the method goes to the else branch
        // and throws.
        if (jobData.contractType() != null) {
            this.recordEditationHelper.setStringSubfieldValue(
                jobData.contractType().portaroVal(),
                true,
                RecordSutinSpecificFields.EmploymentStatus.JobData.TYPE_ID,
                true,
                RecordSutinSpecificFields.EmploymentStatus.JobData.ContractType.TYPE_ID,
                recordEditation,
                ctx,
                currentAuth
            );
            // The contract date is written only under a present contract type, even though it is a
            // separate value in the job data.
            this.sutinDateUtils.setDay(
                jobData.contractDate(),
                RecordSutinSpecificFields.EmploymentStatus.JobData.ContractDate.TYPE_ID,
                recordEditation,
                ctx,
                currentAuth
            );
            if (jobData.workCategory() != null) {
                this.recordEditationHelper.setStringSubfieldValue(
                    jobData.workCategory().portaroVal(),
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.JobData.TYPE_ID,
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.JobData.Category.TYPE_ID,
                    recordEditation,
                    ctx,
                    currentAuth
                );
            }

            // The work position is resolved from its external id, as text, under the key "d4",
            // within the work position fond.
            final Optional<UUID> workPositionId = this.sutinRecordDataLoader.getRecordIdByExternalId(
                jobData.workPositionId().toString(),
                "d4",
                workPositionFondProvider.get()
            );
            if (workPositionId.isPresent()) {
                final Record workPosition = recordLoader.getById(workPositionId.get());
                final var cmd = new DetailedRecordValueCommand(workPosition, ctx, currentAuth);
                this.recordEditationHelper.setRecordIdSubfieldValue(
                    cmd,
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.WorkPosition.TYPE_ID,
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.WorkPosition.Name.TYPE_ID,
                    recordEditation
                );
                // Drops any cached copy of the linked work position record by its id.
                this.recordCache.deleteFromCacheById(workPositionId.get());
            } else {
                // The full job data is logged only at debug; the error line uses the brief form.
                log.debug("Cannot find work position {} for {}", jobData.workPositionId(), jobData);
                log.error("Cannot find work position {} for {}", jobData.workPositionId(), jobData.toBriefString());
            }

            if (jobData.employmentTerminationSide() != null) {
                this.recordEditationHelper.setStringSubfieldValue(
                    jobData.employmentTerminationSide().getPortaroVal(),
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.EmploymentTermination.TYPE_ID,
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.EmploymentTermination.InitiatorSide.TYPE_ID,
                    recordEditation,
                    ctx,
                    currentAuth
                );
            }
            if (jobData.employmentTerminationType() != null) {
                this.recordEditationHelper.setStringSubfieldValue(
                    jobData.employmentTerminationType().getPortaroVal(),
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.EmploymentTermination.TYPE_ID,
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.EmploymentTermination.Type.TYPE_ID,
                    recordEditation,
                    ctx,
                    currentAuth
                );
            }
            if (jobData.employmentTerminationReason() != null) {
                this.recordEditationHelper.setStringSubfieldValue(
                    jobData.employmentTerminationReason(),
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.EmploymentTermination.TYPE_ID,
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.EmploymentTermination.Reason.TYPE_ID,
                    recordEditation,
                    ctx,
                    currentAuth
                );
            }

            // Built from the job file's valid-from and valid-to. The same range is stored below
            // and reused for the activity check.
            final DatetimeRange validityRange = sutinDateUtils.validityRange(
                jobData.jobFileValidFrom(),
                jobData.jobFileValidTo()
            );
            this.recordEditationHelper.setDatetimeRangeSubfieldValue(
                validityRange,
                true,
                RecordSutinSpecificFields.EmploymentStatus.Validity.TYPE_ID,
                true,
                RecordSutinSpecificFields.EmploymentStatus.Validity.TimeValidity.TYPE_ID,
                recordEditation,
                ctx,
                currentAuth
            );

            // This check only logs. For example, if a job is flagged active but its valid-to lies
            // before importStartTimestamp, an error is logged and the import continues with the
            // range already written.
            if (jobData.isSutinCurrentActive() && !validityRange.contains(importStartTimestamp)) {
                log.error(
                    "Imported employment status is marked as active, " +
                        "but validity range ({}) is not valid as of now ({})",
                    validityRange, importStartTimestamp
                );
            }

            if (jobData.employerId() != null) {
                // Unlike the work position lookup, this one passes no fond, only the key "d3".
                Optional<UUID> employerId = sutinRecordDataLoader.getRecordIdByExternalId(
                    jobData.employerId(),
                    "d3"
                );
                if (employerId.isPresent()) {
                    Record employer = this.recordLoader.getById(employerId.get());
                    final var cmd = new DetailedRecordValueCommand(employer, ctx, currentAuth);
                    this.recordEditationHelper.setRecordIdSubfieldValue(
                        cmd,
                        true,
                        RecordSutinSpecificFields.EmploymentStatus.Employer.TYPE_ID,
                        true,
                        RecordSutinSpecificFields.EmploymentStatus.Employer.Name.TYPE_ID,
                        recordEditation
                    );
                    // Drops any cached copy of the linked employer record by its id.
                    this.recordCache.deleteFromCacheById(employerId.get());
                } else {
                    // Severity depends on the active flag: a missing employer for an active job is
                    // an error, and for an inactive one a warning.
                    LoggingEventBuilder logBuilder = jobData.isSutinCurrentActive() ? log.atError() : log.atWarn();
                    logBuilder.log(
                        "Company from fond {} was not found by ID {} = {}!",
                        this.companyFondProvider.get().getId(),
                        "d3",
                        jobData.employerId()
                    );
                }
            }

            if (jobData.divisionId() != null) {
                // The division is resolved through the injected function rather than the external
                // id loader.
                final Record division
                    = this.sutinCompanyByDivisionElementIdLoader.apply(jobData.divisionId());
                if (division != null) {
                    final var cmd = new DetailedRecordValueCommand(division, ctx, currentAuth);
                    this.recordEditationHelper.setRecordIdSubfieldValue(
                        cmd,
                        true,
                        RecordSutinSpecificFields.EmploymentStatus.Division.TYPE_ID,
                        true,
                        RecordSutinSpecificFields.EmploymentStatus.Division.Name.TYPE_ID,
                        recordEditation
                    );
                } else {
                    LoggingEventBuilder logBuilder = jobData.isSutinCurrentActive() ? log.atError() : log.atWarn();
                    logBuilder.log(
                        "Division from fond {} was not found by ID {} = {}!",
                        this.divisionFondProvider.get().getId(),
                        "d3",
                        jobData.divisionId()
                    );
                }
            }
            // This is a pattern switch with no default, so these cases must cover every
            // ImportedValue. Ok writes the hours as a number. Problems writes the collected
            // problem text into the Problem field instead, and no hours are set.
            switch (weeklyHours) {
                case ImportedValue.Ok(BigDecimal val) -> this.recordEditationHelper.setNumberSubfieldValue(
                    val,
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.WeeklyCommitment.TYPE_ID,
                    true,
                    RecordSutinSpecificFields.EmploymentStatus.WeeklyCommitment.Hours.TYPE_ID,
                    recordEditation,
                    ctx,
                    currentAuth
                );
                case ImportedValue.Problems<?> prs -> this.recordEditationHelper.setStringSubfieldValue(
                    prs.collect(),
                    true,
                    RecordSutinSpecificFields.Problem.TYPE_ID,
                    true,
                    RecordSutinSpecificFields.Problem.Text.TYPE_ID,
                    recordEditation,
                    ctx,
                    currentAuth
                );
            }
            // Returns the same instance that was passed in, now filled.
            return recordEditation;
        } else {
            // The message embeds the full job data, not the brief form.
            throw new NonFatalImportException(
                "Cannot import employment status. Missing contract type in %s.".formatted(jobData)
            );
        }
    }
}
