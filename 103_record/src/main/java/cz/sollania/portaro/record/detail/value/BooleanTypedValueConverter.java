/*
 * Turns a Boolean value command into a field payload holding a BooleanFieldValue.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class BooleanTypedValueConverter implements TypedFieldValueConverter<BooleanValueCommand, FieldPayload<BooleanFieldValue>, BooleanFieldValue> {

	@Override
	@NonNull
	public FieldPayload<BooleanFieldValue> convert(@NonNull BooleanValueCommand command, @NonNull FieldType<?> fieldType, @NonNull RecordFieldId fieldId) {
		// The origin set holds exactly one entry, the pair of the record that owns the target
		// field, and the field type plays no part in the result.
		return FieldPayload.of(BooleanFieldValue.of(command.value(), Set.of(fieldId.recordIdFondPair())));
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
