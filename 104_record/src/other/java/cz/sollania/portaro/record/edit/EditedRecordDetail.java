/*
 * Exposes a record's fields for editing, wrapping each Field as an EditedField bound to its
 * editable type, the record's fond, the current department, the notifier and the saver. Editable
 * types are loaded per record, passed with the record's fields to the missing-types adder, and
 * cached by MARC id. The cache is filled on first lookup and rebuilt when the fond changes.
 * Lookups and rebuilds synchronize on the cache map, and ids absent from it fall back to a newly
 * created top-field type.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordSaver;
import cz.sollania.portaro.record.detail.CreatableFieldContainer;
import cz.sollania.portaro.record.detail.EditedField;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeListable;
import cz.sollania.portaro.record.detail.value.StringValueCommand;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class EditedRecordDetail
        implements CreatableFieldContainer<EditedField>, FieldTypeListable<EditableFieldType> {

    @NonNull
    private final Department currentDepartment;

    @NonNull
    private final RecordEditationNotifier notifier;

    @NonNull
    private final RecordFieldTypesLoader<EditableFieldType> recordEditableFieldTypesLoader;

    @NonNull
    private final RecordSaver recordSaver;

    @NonNull
    private final MissingFieldTypesAdder missingFieldTypesAdder;

    @NonNull
    private final cz.sollania.portaro.record.Record record;

    @NonNull
    private final Map<FieldTypeId, EditableFieldType> editedFieldTypeCache = new ConcurrentHashMap<>();

    /**
     * Starts true so the cache is filled lazily on the first type lookup rather than at
     * construction.
     */
    private volatile boolean cacheInvalid = true;

    @Override
    public List<EditedField> getFields() {
        // Builds new EditedField wrappers on each call; each conversion looks up the field's type
        // and may trigger the first cache fill.
        return ListUtil.convert(this.record.getFields(), this::convertSubfieldToEdited);
    }

    @Override
    public EditedField createField(EmptyFieldCreation command) {
        EditableFieldType subfieldType = this.getSubfieldTypeFor(command.fieldTypeId());
        // The new field is appended to the record's detail, so it starts at whatever repetition
        // the append gives it before being moved.
        Field<?, ?> subfield = subfieldType.createEmptyField(this.record.getDetail(), command.id());

        this.record.getDetail().add(subfield);
        EditedField editedSubfield = this.convertSubfieldToEdited(subfield);
        if (command.repetition().isPresent()) {
            // Moves the new field one step at a time: down while its repetition is below the
            // requested one, up while it is above. For example, a field appended at repetition 3
            // with 1 requested is moved up until its repetition reads 1.
            while (command.repetition().get() != subfield.getRepetition()) {
                editedSubfield.moveField(subfield.getRepetition() < command.repetition().get()
                        ? FieldMovementDirection.DOWN : FieldMovementDirection.UP);
            }
        }
        // The creation event is sent once positioning is done. Then any default resolved for the
        // record's fond and current department is set as a string value command through the edited
        // field.
        this.notifier.notifyChange(RecordEditationEvent.create("record-field-creation", subfield.getMarcId()));

        editedSubfield.getType()
                .getDefaultValue(this.record.getFond(), this.currentDepartment)
                .ifPresent(defaultValue -> editedSubfield.setEditedValue(new StringValueCommand(defaultValue)));

        return editedSubfield;
    }

    @Override
    public @NonNull EditableFieldType getSubfieldTypeFor(FieldTypeId fieldTypeId) {
        // refreshCache takes this same monitor again, which works because Java monitors are
        // reentrant.
        synchronized (this.editedFieldTypeCache) {
            if (this.cacheInvalid) {
                this.refreshCache();
            }
            EditableFieldType fieldType = this.editedFieldTypeCache.get(fieldTypeId);

            if (fieldType != null) {
                return fieldType;
            }

            // Types created here are not put into the cache, so every lookup of such an id calls
            // the adder again.
            return this.missingFieldTypesAdder.createMissingTopfieldType(fieldTypeId);
        }
    }

    private EditedField convertSubfieldToEdited(Field<?, ?> subfield) {
        EditableFieldType editableSubfieldType = this.getSubfieldTypeFor(subfield.getType().getMarcId());

        return new EditedField(subfield, editableSubfieldType, this.record::getFond,
                this.currentDepartment, this.notifier, this.recordSaver);
    }

    @Override
    public @NonNull List<? extends EditableFieldType> getSubfieldTypes() {
        List<EditableFieldType> editableTopfieldTypes =
                this.recordEditableFieldTypesLoader.getFieldTypesByRecord(this.record);

        // Passes the record's current fields so the adder can extend the loaded list in place
        // before it is returned.
        this.missingFieldTypesAdder.fillMissingFieldTypes(this.record.getFields(), editableTopfieldTypes);

        return editableTopfieldTypes;
    }

    public boolean changeFond(Fond fond) {
        // Returns false and changes nothing for an equal fond. Otherwise the cache is rebuilt
        // before pruning, because types are loaded per record and deleteEmptyFields converts
        // fields through them.
        if (this.record.getFond().equals(fond)) {
            return false;
        } else {
            this.record.setFond(fond);
            this.refreshCache();
            this.deleteEmptyFields();

            return true;
        }
    }

    private void refreshCache() {
        synchronized (this.editedFieldTypeCache) {
            this.editedFieldTypeCache.clear();
            // Collectors.toMap throws IllegalStateException if two types share a MARC id. In that
            // case the cache stays cleared and the flag keeps its previous value.
            Map<FieldTypeId, ? extends EditableFieldType> map = this.getSubfieldTypes().stream()
                    .collect(Collectors.toMap(FieldType::getMarcId, Function.identity()));
            this.editedFieldTypeCache.putAll(map);
            this.cacheInvalid = false;
        }
    }

    private void deleteEmptyFields() {
        List<EditedField> fields = this.getFields();

        // Walks the converted list from the last field to the first, calling deleteEmptyFields on
        // each EditedField.
        for (int i = fields.size() - 1; i >= 0; i--) {
            EditedField field = fields.get(i);
            field.deleteEmptyFields();
        }
    }

    @Override
    public String toString() {
        return "EditedRecordDetail of record %s".formatted(this.record);
    }
}
