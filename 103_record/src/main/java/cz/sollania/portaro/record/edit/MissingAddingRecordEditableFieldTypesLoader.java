/*
 * Builds the list of field types offered when a record is edited. It takes the target loader's
 * list and adds any topfield or subfield type that the record's actual fields use but the list
 * lacks, fetching those through the two supporting loaders. getFieldTypesByRecord fills a copy of
 * the target's result. fillMissingEditableFieldTypes is public and changes the list passed in, as
 * well as the topfield type objects it finds there.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Loader of field types intended for editing. Loads the configured editable field types from the target loader
 * and adds the topfield and subfield types which are used by the record fields but are missing in that list.
 */
@RequiredArgsConstructor
@Slf4j
public class MissingAddingRecordEditableFieldTypesLoader implements RecordFieldTypesLoader {

    private final @NonNull RecordFieldTypesLoader target;
    private final @NonNull FieldTypesByFondLoader unknownSupportingEditableTopfieldTypeLoader;
    private final @NonNull ByIdLoadable<FieldType<?>, FieldTypeId> unknownSupportingSubfieldTypeLoader;

    /**
     * Loads the field types available for record editation
     */
    @Override
    public List<EditableFieldType<?>> getFieldTypesByRecord(@NonNull Record record) throws EmptyWorksheetException {
        // The result is copied into an ArrayList so that it can be appended to even if the target
        // returns a read-only list.
        List<EditableFieldType<?>> editableTopfieldTypes = new ArrayList<>(target.getFieldTypesByRecord(record));
        fillMissingEditableFieldTypes(record.getFond(), record.getFields(), editableTopfieldTypes);
        return editableTopfieldTypes;
    }

    public void fillMissingEditableFieldTypes(@NonNull Fond fond, @NonNull Collection<Field<?>> actualFields, @NonNull List<EditableFieldType<?>> currentFieldTypeDatabaseToFill) {
        for (Field<?> topfield : actualFields) {
            EditableFieldType<?> editableTopfieldType = ListUtil.getByIdOrNull(currentFieldTypeDatabaseToFill, topfield.getTypeId());
            // Missing topfield types are appended to the same list, so later topfields of that
            // type find them there instead of loading them again.
            if (editableTopfieldType == null) {
                editableTopfieldType = unknownSupportingEditableTopfieldTypeLoader.getTopfieldTypeByFondAndIdOrUnknown(fond, topfield.getType().getFieldTypeId());
                currentFieldTypeDatabaseToFill.add(editableTopfieldType);
            }

            List<EditableFieldType<?>> editableSubfieldTypes = editableTopfieldType.getSubfieldTypes();
            // Subfields are checked only when the topfield type declares subfield types; under a
            // type with none, no subfield types are added.
            if (!editableSubfieldTypes.isEmpty()) {
                for (Field<?> subfield : new ArrayList<>(topfield.getFields())) {
                    FieldType<?> subfieldType = ListUtil.getById(editableSubfieldTypes, subfield.getTypeId());
                    if (subfieldType == null) {
                        subfieldType = unknownSupportingSubfieldTypeLoader.getById(FieldTypeId.parseSubfield(subfield.getTypeId()));
                        editableTopfieldType.addSubfieldType(subfieldType);
                    }
                }
            }
        }
    }

}
