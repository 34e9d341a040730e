/*
 * Loads the editable field types for a record. findById loads the whole list and returns the first
 * type whose id equals the given one, or empty if none matches; EmptyWorksheetException from
 * loading propagates.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

public interface RecordFieldTypesLoader {

    List<EditableFieldType<?>> getFieldTypesByRecord(@NonNull Record record) throws EmptyWorksheetException;

    default Optional<EditableFieldType<?>> findById(@NonNull Record record, @NonNull FieldTypeId id) throws EmptyWorksheetException {
        List<EditableFieldType<?>> editableFieldTypes = getFieldTypesByRecord(record);
        return ListUtil.findFirstMatching(editableFieldTypes, ft -> ft.getFieldTypeId().equals(id));
    }
}
