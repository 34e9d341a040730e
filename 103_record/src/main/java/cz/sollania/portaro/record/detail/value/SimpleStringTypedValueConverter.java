/*
 * Turns a StringValueCommand into a payload holding a StringFieldValue whose text is derived from
 * the string and whose only origin is the target field's record.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class SimpleStringTypedValueConverter implements TypedFieldValueConverter<StringValueCommand, FieldPayload<StringFieldValue>, StringFieldValue> {
    @Override
    @NonNull
    public FieldPayload<StringFieldValue> convert(
            @NonNull StringValueCommand command,
            @NonNull FieldType<?> fieldType,
            @NonNull RecordFieldId fieldId
    ) {
        // The two-argument StringFieldValue.of is used, so blank input gets empty text; fieldType
        // is not used.
        return FieldPayload.of(StringFieldValue.of(command.value(), Set.of(fieldId.recordIdFondPair())));
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
