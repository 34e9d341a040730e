/*
 * Turns a NumberValueCommand into a field payload holding a NumberFieldValue whose only origin is
 * the record named by the target field id.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class NumberTypedValueConverter implements TypedFieldValueConverter<NumberValueCommand, FieldPayload<NumberFieldValue>, NumberFieldValue> {
    @Override
    @NonNull
    public FieldPayload<NumberFieldValue> convert(
            @NonNull NumberValueCommand command,
            @NonNull FieldType<?> fieldType,
            @NonNull RecordFieldId fieldId
    ) {
        // The fieldType argument is not used here; only the command's number and the field id's
        // record pair shape the result.
        return FieldPayload.of(NumberFieldValue.of(command.value(), Set.of(fieldId.recordIdFondPair())));
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }
}
