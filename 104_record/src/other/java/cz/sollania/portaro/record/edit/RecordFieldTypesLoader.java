/*
 * Supplies the field types that apply to a record, and offers lookups by id on top of that list.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.List;
import java.util.Optional;

import lombok.NonNull;

public interface RecordFieldTypesLoader<FT extends FieldType> {

    List<FT> getFieldTypesByRecord(@NonNull cz.sollania.portaro.record.Record record) throws EmptyWorksheetException;

    /**
     * Scans the full list returned by getFieldTypesByRecord on each call and returns the first
     * type whose marc id equals the given id. If ids repeat, earlier entries win.
     */
    default Optional<? extends FT> findById(@NonNull cz.sollania.portaro.record.Record record, @NonNull FieldTypeId id) throws EmptyWorksheetException {
        List<FT> editableFieldTypes = getFieldTypesByRecord(record);
        return ListUtil.getFirstMatching(editableFieldTypes, ft -> ft.getMarcId().equals(id));
    }

    /**
     * Like findById, but a missing type throws ItemNotFoundException whose message carries the id,
     * the record id and the record's fond.
     */
    default FT getById(@NonNull cz.sollania.portaro.record.Record record, @NonNull FieldTypeId id) throws EmptyWorksheetException, ItemNotFoundException {
        return findById(record, id).orElseThrow(() ->
                new ItemNotFoundException("? extends FieldType", "marcId %s (for record %s with fond %s)".formatted(id, record.getId(), record.getFond())));
    }
}
