/*
 * Builds a record editation for a job file record and has JobFileRecordEditationFiller fill it
 * from the job data. The editation is either new, in the fond given by the provider, or opened on
 * an existing record. Both paths pass the holding departments and ctx separately to the factory,
 * build under the current authentication, and return whatever the filler returns.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.JobData;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Creator of job file record editation from {@link JobData}.
 */
@Slf4j
@RequiredArgsConstructor
public class JobFileRecordEditationCreator {
    private final @NonNull JobFileRecordEditationFiller jobFileRecordEditationFiller;
    private final @NonNull Provider<@NonNull Fond> jobFileFondProvider;
    private final @NonNull RecordEditationFactory recordEditationFactory;

    public RecordEditation ofNewRecord(
        final @NonNull JobData jobData,
        final @NonNull Record userRecord,
        final @NonNull List<Department> holdingDepartments,
        final @NonNull Department ctx,
        final @NonNull UserAuthentication currentAuth
    ) {
        // The fond is fetched from the provider on each call rather than stored.
        final Fond fond = this.jobFileFondProvider.get();
        // Holdings come from holdingDepartments, with ctx passed alongside; the new record is
        // created in the job-file fond.
        final RecordEditation recordEditation = this.recordEditationFactory
            .withHoldingsWithoutCtx(holdingDepartments, ctx)
            .ofNew(fond)
            .build(currentAuth);
        // The filler's result is returned as is.
        return this.jobFileRecordEditationFiller.fill(
            jobData,
            recordEditation,
            userRecord,
            ctx,
            currentAuth
        );
    }

    /**
     * Takes no fond; the editation is built from jobFileRecord itself, and filling is the same as
     * for a new record.
     */
    public RecordEditation ofExistingRecord(
        final @NonNull Record jobFileRecord,
        final @NonNull JobData jobData,
        final @NonNull Record userRecord,
        final @NonNull List<Department> holdingDepartments,
        final @NonNull Department ctx,
        final @NonNull UserAuthentication currentAuth
    ) {
        final RecordEditation recordEditation = this.recordEditationFactory
            .withHoldingsWithoutCtx(holdingDepartments, ctx)
            .ofExisting(jobFileRecord)
            .build(currentAuth);
        return this.jobFileRecordEditationFiller.fill(
            jobData,
            recordEditation,
            userRecord,
            ctx,
            currentAuth
        );
    }
}
