/*
 * Copies the data of one SutinProperty onto a record editation that the caller has built. The
 * element id and the property name are always written. The operator link is written only when the
 * division has a record id, and the device group link only when a property group is present. Every
 * other data field is written only when it is non-null. Linked records are loaded by UUID through
 * recordLoader and wrapped in DetailedRecordValueCommand together with the department context and
 * authentication. The editation passed in is changed in place and returned.
 */
package cz.sollania.portaro.ext.sutin.recordeditation;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.erp.RecordSutinSpecificFields;
import cz.sollania.portaro.ext.sutin.businessdatatypes.property.SutinProperty;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.value.DetailedRecordValueCommand;
import cz.sollania.portaro.record.edit.RecordEditation;
import cz.sollania.portaro.record.edit.RecordEditationHelper;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"recordLoader", "recordEditationHelper"}))
public class PropertyDataRecordEditationFiller {

    @NonNull
    private final ByIdLoadable<Record, UUID> recordLoader;

    @NonNull
    private final RecordEditationHelper recordEditationHelper;

    public RecordEditation fill(
            String elementId,
            SutinProperty sutinProperty,
            RecordEditation recordEditation,
            Department ctx,
            UserAuthentication currentAuth) {

        // The element id is stored as a top-level field under the FondCompany.ElementId field
        // type.
        recordEditationHelper.setStringTopFieldValue(elementId, RecordSutinSpecificFields.FondCompany.ElementId.TYPE_ID, recordEditation, ctx, currentAuth);


        // The name is written with no null check, unlike the optional fields below.
        recordEditationHelper.setStringSubfieldValue(
                sutinProperty.propertyRecordData().propertyName(), true,
                RecordSutinSpecificFields.FondProperty.PropertyName.TYPE_ID, true,
                RecordSutinSpecificFields.FondProperty.PropertyName.Name.TYPE_ID,
                recordEditation, ctx, currentAuth
        );
        // The division's rid is the record id of the operator; when it is null, no operator link
        // is written and only an error is logged.
        if (sutinProperty.division().getRid() != null) {
            // The division record is loaded so that the subfield holds a record reference rather
            // than plain text.
            DetailedRecordValueCommand cmd = new DetailedRecordValueCommand(recordLoader.getById(sutinProperty.division().getRid()), ctx, currentAuth);

            recordEditationHelper.setRecordIdSubfieldValue(
                    cmd, true,
                    RecordSutinSpecificFields.FondProperty.Operator.TYPE_ID, true,
                    RecordSutinSpecificFields.FondProperty.Operator.Name.TYPE_ID,
                    recordEditation
            );
        } else {
            log.error("Missing division record for property {}", sutinProperty);
        }

        // Null checks like this one skip the write, so an absent value leaves the field as it was
        // instead of writing an empty value.
        if (sutinProperty.propertyRecordData().registrationNumber() != null) {
            recordEditationHelper.setStringSubfieldValue(sutinProperty.propertyRecordData().registrationNumber(), true,
                    RecordSutinSpecificFields.FondProperty.PropertyData.TYPE_ID, true,
                    RecordSutinSpecificFields.FondProperty.PropertyData.RegistrationNumber.TYPE_ID,
                    recordEditation, ctx, currentAuth
            );
        }

        // The identification value is stored under the Label subfield of PropertyData.
        if (sutinProperty.propertyRecordData().identification() != null) {
            recordEditationHelper.setStringSubfieldValue(sutinProperty.propertyRecordData().identification(), true,
                    RecordSutinSpecificFields.FondProperty.PropertyData.TYPE_ID, true,
                    RecordSutinSpecificFields.FondProperty.PropertyData.Label.TYPE_ID,
                    recordEditation, ctx, currentAuth
            );
        }

        // The serial number goes under ProductionRegistrationData, a different parent field from
        // the PropertyData values around it.
        if (sutinProperty.propertyRecordData().serialNumber() != null) {
            recordEditationHelper.setStringSubfieldValue(sutinProperty.propertyRecordData().serialNumber(), true,
                    RecordSutinSpecificFields.FondProperty.ProductionRegistrationData.TYPE_ID, true,
                    RecordSutinSpecificFields.FondProperty.ProductionRegistrationData.SerialNumber.TYPE_ID,
                    recordEditation, ctx, currentAuth
            );
        }

        // Dates use setDateSubfieldValue; both purchase and liquidation dates are subfields of
        // PropertyData.
        if (sutinProperty.propertyRecordData().purchaseDate() != null) {
            recordEditationHelper.setDateSubfieldValue(sutinProperty.propertyRecordData().purchaseDate(), true,
                    RecordSutinSpecificFields.FondProperty.PropertyData.TYPE_ID, true,
                    RecordSutinSpecificFields.FondProperty.PropertyData.PurchaseDate.TYPE_ID,
                    recordEditation, ctx, currentAuth);
        }

        if (sutinProperty.propertyRecordData().liquidationDate() != null) {
            recordEditationHelper.setDateSubfieldValue(sutinProperty.propertyRecordData().liquidationDate(), true,
                    RecordSutinSpecificFields.FondProperty.PropertyData.TYPE_ID, true,
                    RecordSutinSpecificFields.FondProperty.PropertyData.LiquidationDate.TYPE_ID,
                    recordEditation, ctx, currentAuth
            );
        }

        // The group pair's recordId is loaded and linked as the device group; with no group
        // nothing is written and nothing is logged.
        if (sutinProperty.propertyGroupIdPair().isPresent()) {
            DetailedRecordValueCommand cmd = new DetailedRecordValueCommand(
                    recordLoader.getById(sutinProperty.propertyGroupIdPair().get().recordId()), ctx, currentAuth
            );

            recordEditationHelper.setRecordIdSubfieldValue(
                    cmd, true,
                    RecordSutinSpecificFields.FondProperty.DeviceGroup.TYPE_ID, true,
                    RecordSutinSpecificFields.FondProperty.DeviceGroup.Refholder.TYPE_ID,
                    recordEditation
            );
        }

        // The note is written to the NoteText subfield only when present.
        if (sutinProperty.propertyRecordData().note() != null) {
            recordEditationHelper.setStringSubfieldValue(sutinProperty.propertyRecordData().note(), true,
                    RecordSutinSpecificFields.FondProperty.Note.TYPE_ID, true,
                    RecordSutinSpecificFields.FondProperty.Note.NoteText.TYPE_ID,
                    recordEditation, ctx, currentAuth
            );
        }

        return recordEditation;
    }
}
