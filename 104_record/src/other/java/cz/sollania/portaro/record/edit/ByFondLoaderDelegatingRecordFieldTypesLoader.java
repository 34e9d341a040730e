/*
 * Supplies the field types for a record by looking them up through its fond. It refuses records
 * that have no fond and fonds whose field type list is empty.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
@Slf4j
public class ByFondLoaderDelegatingRecordFieldTypesLoader<FT extends FieldType> implements RecordFieldTypesLoader<FT> {

    @NonNull
    FieldTypesByFondLoader<FT> fieldTypesByFondLoader;

    @Override
    public List<FT> getFieldTypesByRecord(@NonNull Record record) throws EmptyWorksheetException {
        // A record without a fond fails here with a NullPointerException carrying this message,
        // before the fond loader is ever called.
        Fond fond = Objects.requireNonNull(record.getFond(), "Record must have not-null fond to get editable field types");
        List<FT> fieldTypesByFond = fieldTypesByFondLoader.getFieldTypesByFond(fond);
        // An empty list is reported as an empty worksheet with the fond attached, so callers never
        // receive an empty list from this loader.
        if (fieldTypesByFond.isEmpty()) {
            throw new EmptyWorksheetException("Cannot load field types for record %s: Editable field type list (style/worksheet) is empty for fond %s".formatted(
                record,
                fond
            ), fond);
        }
        return fieldTypesByFond;
    }
}
