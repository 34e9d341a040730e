/*
 * Gets a record's editable top-level field types by looking them up for the record's fond through
 * FieldTypesByFondLoader, and rejects an empty result.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class ByFondLoaderDelegatingRecordFieldTypesLoader implements RecordFieldTypesLoader {

    @NonNull
    private final FieldTypesByFondLoader fieldTypesByFondLoader;

    /**
     * Returns topfield types of the record's fond.
     */
    @Override
    public List<EditableFieldType<?>> getFieldTypesByRecord(@NonNull Record record) throws EmptyWorksheetException {
        // A record without a fond fails here with a NullPointerException carrying this message,
        // before the loader is called.
        Fond fond = Objects.requireNonNull(record.getFond(), "Record must have not-null fond to get editable field types");
        List<EditableFieldType<?>> fieldTypesByFond = fieldTypesByFondLoader.getTopfieldTypesByFond(fond);
        // An empty list is treated as an error rather than returned, and the exception carries the
        // fond for the caller.
        if (fieldTypesByFond.isEmpty()) {
            throw new EmptyWorksheetException("Cannot load field types for record %s: Editable field type list (style/worksheet) is empty for fond %s".formatted(record, fond), fond);
        }
        return fieldTypesByFond;
    }
}
