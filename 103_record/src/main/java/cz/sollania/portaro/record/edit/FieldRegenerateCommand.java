/*
 * Immutable request naming a single record field to regenerate. The Record overload resolves the
 * record to its id-fond pair, which is paired with the field id into a RecordFieldId, so every
 * path ends in the single-argument factory.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.With;

@With(AccessLevel.PRIVATE)
public record FieldRegenerateCommand(
		@NonNull
		RecordFieldId recordFieldId
) {

	public static FieldRegenerateCommand of(@NonNull RecordFieldId recordFieldId) {
		return new FieldRegenerateCommand(recordFieldId);
	}

	public static FieldRegenerateCommand of(
			@NonNull RecordIdFondPair recordIdFondPair,
			@NonNull FieldId fieldId
	) {
		return of(RecordFieldId.of(recordIdFondPair, fieldId));
	}

	public static FieldRegenerateCommand of(
			@NonNull Record record,
			@NonNull FieldId fieldId
	) {
		return of(record.idFondPair(), fieldId);
	}

	@NonNull
	public FieldId fieldId() {
		return recordFieldId.fieldId();
	}

}
