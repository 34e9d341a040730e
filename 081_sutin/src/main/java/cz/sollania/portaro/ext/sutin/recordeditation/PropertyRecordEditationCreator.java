/*
 * Builds record editations for imported SutinProperty values, either for a new record or for an
 * existing one. Both paths first choose a fond from the property group, build the editation
 * through RecordEditationFactory with the holding departments, and then hand it to
 * PropertyDataRecordEditationFiller. The filler receives the property's own id as the element id
 * and its division as the context, not the ctx parameter. For an existing record, changeFond is
 * applied every time, so a change of property group also changes the record's fond.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.sutin.RecordIdMajetekSkupinaPair;
import cz.sollania.portaro.ext.sutin.businessdatatypes.property.SutinProperty;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.creation.RecordEditationCreator;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationFactory;
import cz.sollania.portaro.record.fond.Fond;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"propertyDataRecordEditationFiller", "fondLoader", "recordEditationFactory", "recordLoader"}))
@Slf4j
public class PropertyRecordEditationCreator implements RecordEditationCreator<SutinProperty> {

    @NonNull
    private final PropertyDataRecordEditationFiller propertyDataRecordEditationFiller;

    @NonNull
    private final ByIdLoadable<Fond, Integer> fondLoader;

    @NonNull
    private final RecordEditationFactory recordEditationFactory;

    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;

    @Override
    public RecordEditation ofNewRecord(@NonNull SutinProperty externalProperty, @NonNull List<Department> holdingDepartments, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {

        // The fond has to be known before building, because ofNew creates the record in that fond.
        Fond fond = getFond(externalProperty.propertyGroupIdPair());

        RecordEditation recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofNew(fond).build(currentAuth);

        // The division, not ctx, is passed as the context for filling the fields.
        return propertyDataRecordEditationFiller.fill(externalProperty.id(), externalProperty, recordEditation, externalProperty.division(), currentAuth);
    }

    // Chooses the fond by property group; without a group the default fond is used
    private Fond getFond(Optional<RecordIdMajetekSkupinaPair> propertyGroupIdPair) {

        // An empty group falls back to fond 56, the same fond as the default branch below.
        if (propertyGroupIdPair.isEmpty()) {
            return fondLoader.getById(56);
        }

        Fond fond;
        // For example, CAR gives fond 52; VAN, TRUCK and WAGON share fond 51; any other group
        // gives 56.
        switch (propertyGroupIdPair.get().majetekSkupina()) {
            case CAR:
                fond = fondLoader.getById(52);
                break;
            case VAN:
            case TRUCK:
            case WAGON:
                fond = fondLoader.getById(51);
                break;
            default:
                fond = fondLoader.getById(56);
        }
        return fond;
    }

    @Override
    public RecordEditation ofExistingRecord(@NonNull SutinProperty externalProperty, @NonNull List<Department> holdingDepartments, @NonNull Department ctx, @NonNull UserAuthentication currentAuth) {

        // recordId() must be present: calling get() on an empty Optional throws, so this path
        // needs a property that is already linked to a record.
        RecordEditation recordEditation = recordEditationFactory.withHoldingsWithoutCtx(holdingDepartments, ctx).ofExisting(
                recordLoader.getById(externalProperty.recordId().get())
        ).build(currentAuth);

        // The fond is re-chosen on every update, so a record whose group changed from CAR to VAN
        // moves from fond 52 to 51.
        recordEditation.changeFond(getFond(externalProperty.propertyGroupIdPair()));

        return propertyDataRecordEditationFiller.fill(externalProperty.id(), externalProperty, recordEditation, externalProperty.division(), currentAuth);
    }
}
