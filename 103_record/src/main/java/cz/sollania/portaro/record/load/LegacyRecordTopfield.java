/*
 * Holds one stored top-level field of a record: its integer id, owning record, field code with its
 * index among fields of the same code, two optional non-blank indicators, a typed value, and the
 * time and user of its last update.
 */
package cz.sollania.portaro.record.load;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.commons.object.NonNullOrderedRecord;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;
import cz.sollania.portaro.record.RecordIdentifier;

import jakarta.annotation.Nullable;

import java.time.Instant;

import lombok.NonNull;

public record LegacyRecordTopfield<V extends LegacyRecordFieldValue>(
		@NonNull Integer id,
		@NonNull RecordIdentifier recordIdentifier,
		@NonNull String topfieldCode,
		@NonNull Integer sameCodeIndex,
		@Nullable @NullableNotBlank String ind1,
		@Nullable @NullableNotBlank String ind2,
		@NonNull V value,
		@NonNull Instant lastUpdateDate,
		@NonNull Integer lastUpdateUserId
) implements IdentifiedRecord<Integer>, NonNullOrderedRecord, LegacyRecordFieldable<V> {

	/**
	 * Equality is handed to ObjectUtil.equalsIdentified with this record class as the type to
	 * match, replacing the component-wise equals a Java record would otherwise generate.
	 */
	@Override public boolean equals(Object o) { return ObjectUtil.equalsIdentified(this, o, LegacyRecordTopfield.class); }

	/**
	 * Only the id feeds the hash; the value, indicators and update fields play no part in it.
	 */
	@Override public int hashCode() { return getId().hashCode(); }

}
