/*
 * Builds a record editation for an employee's job data, either as a new record or over an existing
 * one, and delegates the content to EmploymentStatusRecordEditationFiller. Both methods build the
 * editation through RecordEditationFactory with the holding departments. They pass the job data,
 * user record, weekly hours and import start timestamp unchanged to the same fill call. A new
 * record is created in the fond from employmentStatusFondProvider, while an existing record keeps
 * the fond it was loaded with because no fond change is applied.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.JobData;
import cz.sollania.portaro.ext.sutin.internaldatatypes.ImportedValue;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.math.BigDecimal;
import java.time.Instant;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class EmploymentStatusRecordEditationCreator {

    @NonNull
    private final EmploymentStatusRecordEditationFiller employmentStatusRecordEditationFiller;

    /**
     * Supplies the one fond used for every new employment status record that this class creates.
     */
    @NonNull
    private final Provider<@NonNull Fond> employmentStatusFondProvider;

    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    /**
     * Apart from the holdings, ctx and auth used to build the editation, every argument is
     * forwarded to the filler without being read here.
     */
    public RecordEditation ofNewRecord(@NonNull JobData jobData,
                                       @NonNull Record userRecord,
                                       @NonNull ImportedValue<BigDecimal> weeklyHours,
                                       @NonNull List<Department> holdingDepartments,
                                       @NonNull Instant importStartTimestamp,
                                       @NonNull Department ctx,
                                       @NonNull UserAuthentication currentAuth) {
        // The provider is asked on each call, so the class itself keeps no fond.
        Fond operationFond = employmentStatusFondProvider.get();

        RecordEditation recordEditation = recordEditationFactory
                .withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofNew(operationFond)
                .build(currentAuth);

        return employmentStatusRecordEditationFiller.fill(jobData, recordEditation, userRecord, weeklyHours, importStartTimestamp, ctx, currentAuth);
    }


    /**
     * Unlike ofNewRecord, the caller supplies the already loaded record, so this class needs no
     * record loader.
     */
    public RecordEditation ofExistingRecord(@NonNull Record jobFileRecord,
                                            @NonNull JobData jobData,
                                            @NonNull Record userRecord,
                                            @NonNull ImportedValue<BigDecimal> weeklyHours,
                                            @NonNull List<Department> holdingDepartments,
                                            @NonNull Instant importStartTimestamp,
                                            @NonNull Department ctx,
                                            @NonNull UserAuthentication currentAuth) {
        // The editation wraps jobFileRecord in its current fond, unlike the company creator, which
        // reassigns the fond. The same fill call used for new records then writes the job data
        // into it.
        RecordEditation recordEditation = recordEditationFactory
                .withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofExisting(jobFileRecord)
                .build(currentAuth);

        return employmentStatusRecordEditationFiller.fill(jobData, recordEditation, userRecord, weeklyHours, importStartTimestamp, ctx, currentAuth);
    }

}
