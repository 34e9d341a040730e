/*
 * Implements RecordEditationCreator for imported Sutin users by opening an editation on a
 * person-authority record and filling it with the user's person data. A new record gets its fond
 * from userPersonAuthorityFondProvider, and an existing one is loaded through recordLoader by the
 * user's record id. Both paths open the editation through recordEditationFactory with the holding
 * and context departments. They then delegate to PersonDataRecordEditationFiller with the user's
 * element id and person data.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.businessdatatypes.users.SutinUser;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.creation.RecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class SutinUserRecordEditationCreator implements RecordEditationCreator<SutinUser> {

    @NonNull private final PersonDataRecordEditationFiller personDataRecordEditationFiller;
    @NonNull private final Provider<@NonNull Fond> userPersonAuthorityFondProvider;
    @NonNull private final RecordEditationFactory recordEditationFactory;
    @NonNull private final ByIdLoadable<Record, UUID> recordLoader;


    @Override
    public RecordEditation ofNewRecord(
        @NonNull final SutinUser externalUser,
        @NonNull final List<Department> holdingDepartments,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        final var fond = userPersonAuthorityFondProvider.get();

        final var recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofNew(fond)
                .build(currentAuth);

        // From the external user, the filler receives only the element id and the person data
        // taken from workerData; no other part of SutinUser is passed on.
        return personDataRecordEditationFiller.fill(
                externalUser.elementId(),
                externalUser.workerData().personData(),
                recordEditation,
                ctx,
                currentAuth
        );
    }

    @Override
    public RecordEditation ofExistingRecord(
        @NonNull final SutinUser externalUser,
        @NonNull final List<Department> holdingDepartments,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        // The user must already carry a record id: the record is loaded by that id and edited in
        // place, keeping its existing fond.
        final var recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofExisting(recordLoader.getById(externalUser.recordId().get()))
                .build(currentAuth);

        return personDataRecordEditationFiller.fill(
                externalUser.elementId(),
                externalUser.workerData().personData(),
                recordEditation,
                ctx,
                currentAuth
        );
    }

}
