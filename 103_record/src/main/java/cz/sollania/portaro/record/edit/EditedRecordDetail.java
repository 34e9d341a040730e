/*
 * Adapts a Record for editing: fields are read from and replaced on the record, and new top-level
 * fields are built from editable field types and moved to a requested repetition. Field type
 * lookups go through a cache keyed by FieldTypeId that starts invalid, is filled on the first
 * lookup from the record-based loader, and is rebuilt when the fond changes. Ids not in the cache
 * are resolved through a second loader by the record's fond. Changing the fond also removes empty
 * fields at every nesting level.
 */
package cz.sollania.portaro.record.edit;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.CreatableFieldContainer;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.FieldTypeListable;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
@RequiredArgsConstructor
public class EditedRecordDetail implements CreatableFieldContainer, FieldTypeListable<EditableFieldType<?>> {

    @NonNull
    private final RecordFieldTypesLoader missingAddingRecordEditableFieldTypesLoader;
    @NonNull
    private final FieldTypesByFondLoader unknownSupportingEditableTopfieldTypeLoader;
    @NonNull
    private final Record record;
    /**
     * A concurrent map, but lookups and refreshes also synchronize on it so that a lookup never
     * sees the map between clear and putAll.
     */
    @NonNull
    private final Map<FieldTypeId, EditableFieldType<?>> editedFieldTypeCache = new ConcurrentHashMap<>();
    /**
     * Starts true so the first lookup loads the cache; only refreshCache changes it.
     */
    private volatile boolean cacheInvalid = true;

    @Override
    public List<Field<?>> getFields() {
        return record.getFields();
    }

    @Override
    public @NonNull Stream<Field<?>> streamFields() {
        return record.streamFields();
    }

    /**
     * Replaces the record's detail without touching the type cache.
     */
    public void replaceAllFields(FieldContainer newFields) {
        record.setDetail(newFields);
    }

    @Override
    public Field<?> createField(EmptyFieldCreation command) {
        // The type is resolved at top level, and the field is created with no parent and appended
        // to the end of the detail.
        var subfieldType = getSubfieldTypeFor(command.fieldTypeId());
        var subfield = subfieldType.createEmptyFieldByParentId(record.idFondPair(), null, command.id());
        record.getDetail().add(subfield);

        // move the new field until it reaches the requested repetition; a repetition past the
        // existing ones can't be reached, so the field stays last, where it was appended
        if (command.repetition().isPresent()) {
            // For example, a field appended as repetition 3 with repetition 1 requested moves up
            // twice; with 5 requested, min gives 3 and the loop doesn't run.
            int repetition = Math.min(command.repetition().get(), subfield.getRepetition());
            while (repetition != subfield.getRepetition()) {
                var movementCommand = subfield.getRepetition() < repetition
                        ? FieldMovementCommand.down(subfield.getFieldId())
                        : FieldMovementCommand.up(subfield.getFieldId());
                new RecordFieldMover().moveField(record.getDetail(), movementCommand);
            }
        }

        return subfield;
    }

    @Override
    public @NonNull EditableFieldType<?> getSubfieldTypeFor(@NonNull FieldTypeId fieldTypeId) {
        synchronized (editedFieldTypeCache) {
            if (cacheInvalid) refreshCache();
            // A cache miss goes to the unknown-supporting loader by the record's current fond, and
            // that result isn't added to the cache.
            var fieldType = editedFieldTypeCache.get(fieldTypeId);
            if (fieldType != null)
                return fieldType;
            else
                return unknownSupportingEditableTopfieldTypeLoader
                        .getTopfieldTypeByFondAndIdOrUnknown(record.getFond(), fieldTypeId);
        }
    }

    @Override
    public @NonNull List<? extends EditableFieldType<?>> getSubfieldTypes() {
        // Not cached: each call asks the loader again with the current record.
        return missingAddingRecordEditableFieldTypesLoader.getFieldTypesByRecord(record);
    }

    public boolean changeFond(Fond fond) {
        // Same fond: returns false with no change to the record, the cache or any field.
        if (record.getFond().equals(fond))
            return false;

        record.setFond(fond);
        // The cache is rebuilt for the new fond before empty fields are pruned.
        refreshCache();
        deleteEmptyFields();
        return true;
    }

    private void refreshCache() {
        synchronized (editedFieldTypeCache) {
            editedFieldTypeCache.clear();
            // Collectors.toMap throws IllegalStateException if the loader returns two types with
            // the same FieldTypeId; the cache has already been cleared by then and cacheInvalid
            // keeps its earlier value.
            var map = getSubfieldTypes().stream()
                    .collect(Collectors.toMap(EditableFieldType::getFieldTypeId, Function.identity()));
            editedFieldTypeCache.putAll(map);
            cacheInvalid = false;
        }
    }

    private void deleteEmptyFields() {
        deleteEmptyFields(record.getDetail());
    }

    /**
     * Depth-first, since each field is itself a container: children are pruned before the field's
     * own emptiness is checked; iterating from the end keeps removals from shifting indices still
     * to visit.
     */
    private void deleteEmptyFields(FieldContainer container) {
        List<Field<?>> fields = container.getFields();
        for (int i = fields.size() - 1; i >= 0; i--) {
            var field = fields.get(i);
            deleteEmptyFields(field);
            if (field.isEmpty())
                container.remove(field);
        }
    }

    @Override
    public @NonNull String toString() {
        return "EditedRecordDetail of record %s"
                .formatted(record);
    }

    @Override
    @JsonIgnore
    public EditedRecordDetail copy(@NonNull RecordIdFondPair newRecordIdFondPair, @Nullable Integer kindedId) {
        // Fails for subclasses, since the copy is always built as a plain EditedRecordDetail
        // sharing both loaders, holding a copied record and starting with an empty, invalid cache.
        ObjectUtil.assertCalledClassIsExactly(this, EditedRecordDetail.class);
        return new EditedRecordDetail(missingAddingRecordEditableFieldTypesLoader,
                unknownSupportingEditableTopfieldTypeLoader, record.copy(newRecordIdFondPair, kindedId));
    }

}
