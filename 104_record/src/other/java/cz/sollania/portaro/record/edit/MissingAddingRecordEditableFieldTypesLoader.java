/*
 * Wraps another record field-type loader and widens its result to EditableFieldType.
 * MissingFieldTypesAdder then appends types for fields the record holds but the wrapped loader did
 * not return.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.Record;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * This class is meant as Decorator adding the missing fields
 */
@RequiredArgsConstructor
@Slf4j
public class MissingAddingRecordEditableFieldTypesLoader<EFT extends EditableFieldType> implements RecordFieldTypesLoader<EditableFieldType> {

    @NonNull
    private final RecordFieldTypesLoader<EFT> target;

    @NonNull
    private final MissingFieldTypesAdder missingFieldTypesAdder;

    @Override
    public List<EditableFieldType> getFieldTypesByRecord(@NonNull Record record) throws EmptyWorksheetException {
        // Copying into a new ArrayList keeps the target's returned list untouched and allows the
        // in-place additions even when that list is unmodifiable.
        List<EditableFieldType> editableTopfieldTypes = new ArrayList<>(target.getFieldTypesByRecord(record));
        missingFieldTypesAdder.fillMissingFieldTypes(record.getFields(), editableTopfieldTypes);
        return editableTopfieldTypes;
    }

}
