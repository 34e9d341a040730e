/*
 * Decorator over a RecordEditation that keeps required empty fields present in the record. Every
 * call is forwarded to the wrapped target, and after construction, createField, changeFond and
 * notifyChange it runs a completion pass. That pass walks the editable field types, and for each
 * type displayed ALWAYS or EDIT_ONLY that has no field yet it asks RecordFieldEditor to get or
 * create one, with missing parents and an initial value built from the stored department and
 * authentication. It then does the same for such subfield types under each field of their parent
 * type. Mutating methods return this wrapper rather than target, so chained calls stay wrapped.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Dokoncuje pole, ktera je poteba, i kdyz nejsou v zaznam vyplnena
 *
 * @see FieldDisplayType#EDIT_ONLY
 * @see FieldDisplayType#ALWAYS
 */
public class EmptyFieldsComplingRecordEditationWrapper implements AutoSaveableRecordEditation {

    /**
     * Editation that holds the record state; every read and write is delegated to it, and
     * completion writes into it directly.
     */
    @NonNull
    private final RecordEditation target;

    /**
     * Performs the actual get-or-create of each missing field during completion.
     */
    @NonNull
    private final RecordFieldEditor recordFieldEditor;

    /**
     * Kontext vytvoreni prazdneho pole
     */
    @NonNull
    private final Department initialValueCtx;

    /**
     * Authentication used only to build initial values of completed fields; publish and
     * saveIfModified receive their own.
     */
    @NonNull
    private final UserAuthentication currentAuth;

    public EmptyFieldsComplingRecordEditationWrapper(@NonNull RecordEditation target,
                                                     @NonNull RecordFieldEditor recordFieldEditor,
                                                     @NonNull Department initialValueCtx,
                                                     @NonNull UserAuthentication currentAuth
    ) {
        this.target = target;
        this.recordFieldEditor = recordFieldEditor;
        this.initialValueCtx = initialValueCtx;
        this.currentAuth = currentAuth;

        // Completion runs only after all four fields are assigned, because it reads every one of
        // them; the record is thus completed before any caller reads it.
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
    public @NonNull Fond getFond() {
        return target.getFond();
    }

    @Override
    public @NonNull Record getRecord() {
        return target.getRecord();
    }

    @Override
    public @NonNull List<Field<?>> getFields() {
        return target.getFields();
    }

    @Override
    public @NonNull Stream<Field<?>> streamFields() {
        return target.streamFields();
    }

    @Override
    public @NonNull List<? extends EditableFieldType<?>> getSubfieldTypes() {
        return target.getSubfieldTypes();
    }

    @Override
    public Field<?> createField(@NonNull EmptyFieldCreation creation) {

        // The returned field is the one target created, captured before completion may add further
        // fields.
        Field<?> topfield = target.createField(creation);
        compleFields();
        return topfield;
    }

    @Override
    public RecordEditation replaceAllFields(FieldContainer newFields) {
        target.replaceAllFields(newFields);
        return this;
    }

    @Override
    public RecordEditation moveFields(FieldMovementCommand command) {
        target.moveFields(command);
        return this;
    }

    @Override
    public RecordEditation changeFond(Fond fond) {
        target.changeFond(fond);
        // The pass re-reads the field types from target, so it covers the types reported after the
        // fond change.
        compleFields();
        return this;
    }

    @Override
    public RecordEditation changeStatus(RecordStatus status, Department ctx) {
        target.changeStatus(status, ctx);
        return this;
    }

    @Override
    public void copyTopfield(Field<?> targetField, Field<?> sourceTopfield) {
        target.copyTopfield(targetField, sourceTopfield);
    }

    @Override
    public RecordEditation publish(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) throws IllegalStateException {
        // The currentAuth parameter shadows the field, so publishing uses the caller's
        // authentication, not the one given at construction.
        target.publish(ctx, currentAuth);
        return this;
    }

    @Override
    public RecordEditation saveIfModified(@NonNull Department ctx, @NonNull UserAuthentication currentAuth) {
        target.saveIfModified(ctx, currentAuth);
        return this;
    }

    @Override
    public void notifyChange(RecordEditationEvent event) {
        target.notifyChange(event);
        // Completion follows the event, so a required field that the event left missing is created
        // again.
        compleFields();
    }

    /**
     * Dokonci vsechny zaznamova pole, ktera je potreba vytvorit
     */
    private void compleFields() {

        // Types are read through this wrapper, which returns target's list.
        List<? extends EditableFieldType<?>> editableFieldTypes = getSubfieldTypes();
        for (EditableFieldType<?> editableFieldType : editableFieldTypes) {
            FieldTypeId fieldTypeId = editableFieldType.getFieldTypeId();
            // Only ALWAYS and EDIT_ONLY types are completed here; a type with another display type
            // is skipped at this level, but its subfield types are still checked below.
            if (editableFieldType.getDisplayType()==FieldDisplayType.ALWAYS || editableFieldType.getDisplayType()==FieldDisplayType.EDIT_ONLY) {
                // Creation happens only when no field of this type exists at all, so one field is
                // ensured, not one per repetition.
                if (getFields(By.typeId(fieldTypeId)).isEmpty()) {
                    // The id uses first indices throughout, and the editor is told to reuse an
                    // existing field and to create missing parent fields.
                    FieldCreationCommand cmd = FieldCreationCommand.of(getRecord().idFondPair(), fieldTypeId.toFieldIdWithAllFirstIndices())
                            .reuseExisting()
                            .createMissingHierarchy()
                            .initialValueCreating(initialValueCtx, currentAuth);

                    recordFieldEditor.getOrCreateField(target, cmd);
                }
            }

            // Only direct subfields are checked; deeper levels are not visited. This step runs
            // after the top-level one, so a top field created just above can receive its subfields
            // in the same pass.
            for (EditableFieldType<?> editableSubfieldType : editableFieldType.getSubfieldTypes()) {
                if (editableSubfieldType.getDisplayType()==FieldDisplayType.ALWAYS || editableSubfieldType.getDisplayType()==FieldDisplayType.EDIT_ONLY) {
                    // Each field of the parent type that lacks this subfield gets one, so with two
                    // repetitions of the parent, two subfields may be created.
                    streamFields(By.typeId(fieldTypeId))
                            .filter(parentField -> parentField.getFields(By.typeId(editableSubfieldType.getFieldTypeId())).isEmpty())
                            .forEach(parentField -> {
                                // The new subfield gets repetition 0 under that particular
                                // parent's id.
                                FieldCreationCommand cmd = FieldCreationCommand.of(parentField.getRecordFieldId().toSubfieldId(editableSubfieldType.getFieldTypeId(), 0))
                                        .reuseExisting()
                                        .createMissingHierarchy()
                                        .initialValueCreating(initialValueCtx, currentAuth);
                                recordFieldEditor.getOrCreateField(target, cmd);
                            });
                }
            }
        }
    }


}
