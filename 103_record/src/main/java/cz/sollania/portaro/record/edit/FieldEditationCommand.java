/*
 * Immutable command naming one field of one record and the value command to apply to it, plus
 * flags for creating missing hierarchy and for preferring influencer-field editing. The factory
 * overloads all end in the two-argument form with both flags false. The fluent methods return
 * copies with one flag changed.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;
import cz.sollania.portaro.record.detail.value.FieldValueCommand;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.With;

/**
 * The class-level withers are private, so only withValueCommand is public; the flags change only
 * through the named methods below.
 */
@With(AccessLevel.PRIVATE)
public record FieldEditationCommand(
		@NonNull
		RecordFieldId recordFieldId,
		@With
		@NonNull
		FieldValueCommand valueCommand,
		boolean missingHierarchyCreating,
		boolean influencerFieldPreferring
) {

	public static FieldEditationCommand of(
			@NonNull RecordFieldId recordFieldId,
			@NonNull FieldValueCommand valueCommand
	) {
		// Both flags start false; callers opt in with createMissingHierarchy or
		// preferInfluencerFieldEditation.
		return new FieldEditationCommand(recordFieldId, valueCommand, false, false);
	}

	public static FieldEditationCommand of(
			@NonNull RecordIdFondPair recordIdFondPair,
			@NonNull FieldId fieldId,
			@NonNull FieldValueCommand valueCommand
	) {
		return of(RecordFieldId.of(recordIdFondPair, fieldId), valueCommand);
	}

	public static FieldEditationCommand of(
			@NonNull Record record,
			@NonNull FieldId fieldId,
			@NonNull FieldValueCommand valueCommand
	) {
		return of(record.idFondPair(), fieldId, valueCommand);
	}

	public FieldEditationCommand createMissingHierarchy() {
		return withMissingHierarchyCreating(true);
	}

	public FieldEditationCommand notCreateMissingHierarchy() {
		return withMissingHierarchyCreating(false);
	}

	public FieldEditationCommand preferInfluencerFieldEditation() {
		return withInfluencerFieldPreferring(true);
	}

	@NonNull
	public FieldId fieldId() {
		return recordFieldId.fieldId();
	}

}
