/*
 * Converts a command that refers to a detailed record into a payload that stores that record's
 * name and text as a string value and links the field to the record.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class ComplexDetailedRecordValueCommandConverter implements TypedFieldValueConverter<DetailedRecordValueCommand, FieldPayload<StringFieldValue>, StringFieldValue> {

	@Override
	@NonNull
	public FieldPayload<StringFieldValue> convert(@NonNull DetailedRecordValueCommand command, @NonNull FieldType<?> fieldType, @NonNull RecordFieldId fieldId) {
		RecordIdFondPair recordLink = command.record().idFondPair();
		// The origin is the referenced record's own pair, the same pair passed as the link, rather
		// than the pair of the record that owns the field.
		StringFieldValue valueHolder = StringFieldValue.of(command.record().getName(), command.record().getText(), Set.of(command.record().idFondPair()));
		return FieldPayload.of(valueHolder, recordLink);
	}

}
