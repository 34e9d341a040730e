/*
 * Wraps a Boolean as a scalar record field value together with its string label, localized text
 * and the set of record/fond pairs it came from. The factories take the label from
 * Boolean.toString and the text from Texts.ofBoolean, so callers supply only the flag and the
 * origins. Equality and hash code look at the flag alone.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public record BooleanFieldValue(@NonNull Boolean value, @NonNull String label, @NonNull Text text, @NonNull Set<RecordIdFondPair> origins) implements ScalarFieldValue<BooleanFieldValue, Boolean> {

	public static BooleanFieldValue ofTrue(@NonNull Set<RecordIdFondPair> origins) {
		return of(true, origins);
	}
	public static BooleanFieldValue ofFalse(@NonNull Set<RecordIdFondPair> origins) {
		return of(false, origins);
	}
	public static BooleanFieldValue of(@NonNull Boolean value, @NonNull Set<RecordIdFondPair> origins) {
		return new BooleanFieldValue(value, value.toString(), Texts.ofBoolean(value), origins);
	}

	public static Optional<Boolean> extract(@NonNull Field<BooleanFieldValue> field) {
		return field.typedValue(BooleanFieldValue.class).map(BooleanFieldValue::value);
	}

	@Override
	public VectorFieldValue<BooleanFieldValue, Boolean> asVector() {
		return VectorFieldValue.ofSingle(this);
	}

	@Override
	public boolean equals(Object o) {
		// Two values with the same flag but different labels, texts or origins compare equal,
		// which matches hashCode below.
		return this == o || o instanceof BooleanFieldValue that && this.value.equals(that.value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "BooleanFieldValue{" + value + "}";
	}

}
