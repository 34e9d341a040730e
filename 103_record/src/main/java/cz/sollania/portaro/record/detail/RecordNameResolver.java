/*
 * Reads a record's name from the string value of its fond's native entry subfield.
 */
package cz.sollania.portaro.record.detail;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.edit.RecordEntryFieldTypeIdResolver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class RecordNameResolver {

    @NonNull
    private final RecordEntryFieldTypeIdResolver recordEntryFieldTypeIdResolver;

    public String resolve(Record record) {
        // The subfield type is looked up per fond, so records of different fonds take their name
        // from different fields.
        FieldTypeId entrySubfield = recordEntryFieldTypeIdResolver.getEntryNativeSubfield(record.getFond());
        Field<?> field = FieldFinders.byDeepTypeId(entrySubfield)
            .findFirstIn(record.getDetail())
            .orElseThrow();
        ScalarFieldValue<?, ?> valueHolder = field.getExistingValueHolder();
        StringFieldValue stringFieldValue = ObjectUtil.cast(valueHolder, StringFieldValue.class, () -> "Name field value holder must be StringFieldValueHolder, but is " + valueHolder.getClass().getSimpleName());
        return stringFieldValue.value();
    }


}
