/*
 * Opens record editations for work-catalog links in two variants, one attached to a person's user
 * record and one attached to a property record. In each variant, the new-record path takes its
 * fond from that variant's own provider, and the existing-record path edits the link record that
 * is passed in. All four methods open the editation through recordEditationFactory with the
 * holding and context departments. Each then passes it, with the link DTO and the owning record,
 * to that variant's filler and returns the result.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.internaldatatypes.users.WorkCatalogLinkDto;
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
public class WorkCatalogLinkRecordEditationCreator {

    /**
     * Both fillers take the link DTO, the editation and the owning record in the same order; the
     * method that is called decides which filler runs, not the DTO.
     */
    @NonNull private final PersonCatalogLinkRecordEditationFiller personCatalogLinkRecordEditationFiller;
    @NonNull private final PropertyCatalogLinkRecordEditationFiller propertyCatalogLinkRecordEditationFiller;
    /**
     * Each variant has its own fond, so a person link and a property link built from the same DTO
     * end up in different fonds.
     */
    @NonNull private final Provider<@NonNull Fond> personWorkCatalogLinkFondProvider;
    @NonNull private final Provider<@NonNull Fond> propertyWorkCatalogLinkFondProvider;
    @NonNull private final RecordEditationFactory recordEditationFactory;


    /**
     * userRecord is not applied to the editation here; it is only handed on to the person filler.
     */
    public RecordEditation ofNewRecordOfPerson(
        @NonNull final WorkCatalogLinkDto workCatalogLink,
        @NonNull final Record userRecord,
        @NonNull final List<Department> holdingDepartments,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        final var fond = personWorkCatalogLinkFondProvider.get();

        final var recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofNew(fond)
                .build(currentAuth);

        return personCatalogLinkRecordEditationFiller.fill(
                workCatalogLink,
                recordEditation,
                userRecord,
                ctx,
                currentAuth
        );
    }

    /**
     * workCatalogLinkRecord is the record being edited, while userRecord is the record it belongs
     * to; swapping the two arguments would edit the wrong record.
     */
    public RecordEditation ofExistingRecordOfPerson(
        @NonNull final Record workCatalogLinkRecord,
        @NonNull final WorkCatalogLinkDto workCatalogLink,
        @NonNull final Record userRecord,
        @NonNull final List<Department> holdingDepartments,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        final var recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofExisting(workCatalogLinkRecord)
                .build(currentAuth);

        return personCatalogLinkRecordEditationFiller.fill(
                workCatalogLink,
                recordEditation,
                userRecord,
                ctx,
                currentAuth
        );
    }

    /**
     * Works like ofNewRecordOfPerson but uses the property fond and filler, with propertyRecord in
     * place of the user record.
     */
    public RecordEditation ofNewRecordOfProperty(
        @NonNull final WorkCatalogLinkDto workCatalogLink,
        @NonNull final Record propertyRecord,
        @NonNull final List<Department> holdingDepartments,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        final var fond = propertyWorkCatalogLinkFondProvider.get();

        final var recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofNew(fond)
                .build(currentAuth);

        return propertyCatalogLinkRecordEditationFiller.fill(
                workCatalogLink,
                recordEditation,
                propertyRecord,
                ctx,
                currentAuth
        );
    }

    /**
     * Property counterpart of ofExistingRecordOfPerson; the editation keeps whatever fond the
     * passed link record already has, and nothing here checks that it is the property-link fond.
     */
    public RecordEditation ofExistingRecordOfProperty(
        @NonNull final Record workCatalogLinkRecord,
        @NonNull final WorkCatalogLinkDto workCatalogLink,
        @NonNull final Record propertyRecord,
        @NonNull final List<Department> holdingDepartments,
        @NonNull final Department ctx,
        @NonNull final UserAuthentication currentAuth
    ) {
        final var recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx)
                .ofExisting(workCatalogLinkRecord)
                .build(currentAuth);

        return propertyCatalogLinkRecordEditationFiller.fill(
                workCatalogLink,
                recordEditation,
                propertyRecord,
                ctx,
                currentAuth
        );
    }

}
