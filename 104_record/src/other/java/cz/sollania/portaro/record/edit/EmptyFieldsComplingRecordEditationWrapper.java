/*
 * Decorates a record editation so that fields with display type VZDY or POUZE_EDITACE exist.
 * Completion runs after construction, field creation, fond change and each change notification. It
 * adds an empty field for each such top-field type that has none, and an empty subfield to each
 * existing field lacking such a subfield. Other calls are forwarded to the wrapped editation
 * unchanged. Methods returning RecordEditation return the wrapper, so chained calls keep the
 * completion behaviour.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordCatalogizationPhase;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.Indicator;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.UUID;

import lombok.NonNull;

public class EmptyFieldsComplingRecordEditationWrapper implements AutoSaveableRecordEditation {

    @NonNull
    private final RecordEditation target;

    public EmptyFieldsComplingRecordEditationWrapper(@NonNull RecordEditation target) {
        this.target = target;
        // Completion runs at once, so a freshly wrapped editation already holds its empty
        // display-required fields.
        compleFields();
    }

    @Override
    public String getId() {
        return target.getId();
    }

    @Override
    public boolean isDraft() {
        return target.isDraft();
    }

    @Override
    public boolean isDeleted() {
        return target.isDeleted();
    }

    @Override
    public boolean isRevisionSaved() {
        return target.isRevisionSaved();
    }

    @Override
    public boolean isAuthority() {
        return target.isAuthority();
    }

    @Override
    public Fond getFond() {
        return target.getFond();
    }

    @Override
    public Record getRecord() {
        return target.getRecord();
    }

    @Override
    public Department getDepartment() {
        return target.getDepartment();
    }

    @Override
    public List<EditedField> getFields() {
        return target.getFields();
    }

    @Override
    @NonNull
    public List<? extends EditableFieldType> getSubfieldTypes() {
        return target.getSubfieldTypes();
    }

    @Override
    public EditedField createField(@NonNull EmptyFieldCreation creation) {
        // Completion runs after the requested field exists and may add further fields, but the
        // caller still gets the field its request created.
        EditedField topfield = target.createField(creation);
        compleFields();
        return topfield;
    }

    @Override
    public void setDatafieldIndicators(UUID fieldId, Indicator ind1, Indicator ind2) {
        target.setDatafieldIndicators(fieldId, ind1, ind2);
    }

    @Override
    public RecordEditation changeFond(Fond fond) {
        // A new fond can bring different field types, so completion runs again; the target's
        // return value is dropped in favour of this wrapper.
        target.changeFond(fond);
        compleFields();
        return this;
    }

    @Override
    public RecordEditation changeCatalogizationPhase(RecordCatalogizationPhase status) {
        target.changeCatalogizationPhase(status);
        return this;
    }

    @Override
    public void copyTopfield(EditedField targetField, Field<?, ?> sourceTopfield) {
        target.copyTopfield(targetField, sourceTopfield);
    }

    @Override
    public RecordEditation publish() throws IllegalStateException {
        target.publish();
        return this;
    }

    @Override
    public RecordEditation saveIfModified() {
        target.saveIfModified();
        return this;
    }

    @Override
    public void notifyChange(RecordEditationEvent event) {
        target.notifyChange(event);
        // Completion runs after the event is forwarded, so the field set is rechecked on every
        // notified change.
        compleFields();
    }

    /**
     * Step one, for each top-field type: when its display type is VZDY or POUZE_EDITACE and no
     * field of its MARC id exists, one empty field is created. Step two, for each subfield type of
     * that top field with VZDY or POUZE_EDITACE: each field of the top-field type that lacks the
     * subfield gets one empty subfield appended. Example: a type with two fields, only one of
     * which lacks a VZDY subfield, gains a single subfield in that one field.
     */
    private void compleFields() {
        List<? extends EditableFieldType> editableFieldTypes = getSubfieldTypes();
        for (EditableFieldType editableFieldType : editableFieldTypes) {
            FieldTypeId fieldTypeId = editableFieldType.getMarcId();
            if ( (editableFieldType.getDisplayType() == FieldDisplayType.VZDY
                    || editableFieldType.getDisplayType() == FieldDisplayType.POUZE_EDITACE)
                    && getFields(By.typeId(fieldTypeId)).isEmpty()
            ) {
                // Creating on the target rather than through this.createField avoids re-entering
                // completion recursively.
                target.createField(EmptyFieldCreation.toEnd(fieldTypeId));
            }
            for (EditableFieldType editableSubfieldType : editableFieldType.getSubfieldTypes()) {
                if (editableSubfieldType.getDisplayType() == FieldDisplayType.VZDY
                        || editableSubfieldType.getDisplayType() == FieldDisplayType.POUZE_EDITACE
                ) {
                    getFields(By.typeId(fieldTypeId))
                            .stream().filter(field -> field.getFields(By.typeId(editableSubfieldType.getMarcId())).isEmpty())
                            .forEach(field -> field.createField(EmptyFieldCreation.toEnd(editableSubfieldType.getMarcId())));
                }

            }
        }
    }
}
