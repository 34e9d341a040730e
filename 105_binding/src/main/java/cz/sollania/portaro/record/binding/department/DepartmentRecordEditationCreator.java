/*
 * Opens record editations that back a department. One method creates a new record of the
 * department fond named after the department. The other loads the department's existing record by
 * its rid. Both build the editation through the factory with the given holding departments and
 * context department, authenticated as currentAuth. Both return it without publishing or saving,
 * leaving that to the caller.
 */
package cz.sollania.portaro.record.binding.department;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordWellKnownFields.AuthorityCorporationName;
import cz.sollania.portaro.record.creation.RecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.edit.RecordEditationHelper;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.util.Assert;

@RequiredArgsConstructor
@Slf4j
public class DepartmentRecordEditationCreator implements RecordEditationCreator<Department> {

    @NonNull
    private final Provider<@NonNull Fond> departmentFondProvider;
    @NonNull
    private final RecordEditationFactory recordEditationFactory;
    @NonNull
    private final RecordEditationHelper recordEditationHelper;
    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;

    @Override
    public RecordEditation ofNewRecord(
            @NonNull Department department,
            @NonNull List<Department> holdingDepartments,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        // Fetched before branching, so both branches create the record in the same fond.
        var fond = departmentFondProvider.get();
        RecordEditation recordEditation;
        if (department.getRid() != null) { // new record takes the department's preset rid
            recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                    .ofNew(department.getRid(), fond)
                    .build(currentAuth);
        } else {
            // Without a rid, the factory is left to give the new record its id. The caller can
            // read that id back from the editation's record.
            recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                    .ofNew(fond)
                    .build(currentAuth);
        }
        // Only new records get the department name, written into the name subfield of the
        // corporation-name field. ofExistingRecord does not rewrite the name, so an existing
        // record keeps whatever name it already has.
        recordEditationHelper.setStringSubfieldValue(
                department.getName(), true,
                AuthorityCorporationName.TYPE_ID, true,
                AuthorityCorporationName.Name.TYPE_ID, recordEditation, ctx, currentAuth
        );
        return recordEditation;
    }

    @Override
    public RecordEditation ofExistingRecord(
            @NonNull Department department,
            @NonNull List<Department> holdingDepartments,
            @NonNull Department ctx,
            @NonNull UserAuthentication currentAuth
    ) {
        // Spring's Assert.state throws IllegalStateException when the rid is null, before any
        // record lookup happens.
        Assert.state(department.getRid() != null, "Department must have a rid");

        return recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofExisting(recordLoader.getById(department.getRid()))
                .build(currentAuth);
    }

}
