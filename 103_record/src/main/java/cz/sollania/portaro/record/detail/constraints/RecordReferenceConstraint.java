/*
 * Entry point for reference constraints on a field. Calls to target() and origin() create an
 * immutable builder that remembers the field type and direction. That builder then either joins
 * through another field type limited to a fond, or produces an equality or membership check on
 * UUIDs searched as the link or origin subject.
 */
package cz.sollania.portaro.record.detail.constraints;

import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.search.restriction.FieldTypeSearchField;

import java.util.Collection;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.UtilityClass;

import static cz.sollania.portaro.record.search.restriction.FieldTypeSearchField.Subject.LINK;
import static cz.sollania.portaro.record.search.restriction.FieldTypeSearchField.Subject.ORIGIN;

@UtilityClass
public class RecordReferenceConstraint {

	public static RefBaseBuilder target(@NonNull FieldTypeId targetFieldTypeId) {
		return new RefBaseBuilder(targetFieldTypeId, false);
	}

	public static RefBaseBuilder origin(@NonNull FieldTypeId targetFieldTypeId) {
		return new RefBaseBuilder(targetFieldTypeId, true);
	}

	@RequiredArgsConstructor
	public static final class RefBaseBuilder {
		@NonNull private final FieldTypeId targetFieldTypeId;

		private final boolean origined;

		/**
		 * This defaults to false through the two-argument constructor. The allowEmptyResult method
		 * returns a new builder with it set and leaves the original unchanged, and only joinBy
		 * passes it on.
		 */
		private final boolean allowEmpty;

		public RefBaseBuilder(FieldTypeId targetFieldTypeId, boolean origined) {
			this(targetFieldTypeId, origined, false);
		}

		public RefBaseBuilder allowEmptyResult() {
			return new RefBaseBuilder(targetFieldTypeId, origined, true);
		}

		public JoinedConstraintRecordResolver.BuilderRef joinBy(@NonNull FieldTypeId junctionFieldTypeId, @NonNull Fond fondLimiter) {
			return new JoinedConstraintRecordResolver.BuilderRef(targetFieldTypeId, origined, junctionFieldTypeId, fondLimiter, allowEmpty);
		}

		public RecordHasFieldValue<UUID> equal(@NonNull ValueResolver<UUID> valueResolver) {
			return new RecordHasFieldValue.Builder(targetFieldTypeId).equal(valueResolver, subject());
		}

		public RecordHasFieldValue<Collection<UUID>> in(@NonNull ValueResolver<Collection<UUID>> valueResolver) {
			return new RecordHasFieldValue.Builder(targetFieldTypeId).in(valueResolver, subject());
		}

		/**
		 * Origin builders search the ORIGIN subject and target builders search LINK, so equal and
		 * in compare UUIDs on the matching side of the reference.
		 */
		private FieldTypeSearchField.Subject subject() {
			return origined ? ORIGIN : LINK;
		}
	}
}
