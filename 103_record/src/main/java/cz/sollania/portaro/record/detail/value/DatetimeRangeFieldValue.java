/*
 * Holds a DatetimeRange as a scalar field value plus its label, localized text and originating
 * record/fond pairs. The of factory takes the label from
 * DatetimeRangeTypedValueConverter.formatLabel, which writes the range in a timezoned internal
 * format, and the text from Texts.ofDatetimeRange. The asVector method wraps the instance as a
 * one-element vector value.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public record DatetimeRangeFieldValue(@NonNull DatetimeRange value, @NonNull String label, @NonNull Text text, @NonNull Set<RecordIdFondPair> origins)
		implements ScalarFieldValue<DatetimeRangeFieldValue, DatetimeRange> {

	@NonNull
	public static DatetimeRangeFieldValue of(@NonNull DatetimeRange value, @NonNull Set<RecordIdFondPair> origins) {
		return new DatetimeRangeFieldValue(value, DatetimeRangeTypedValueConverter.formatLabel(value), Texts.ofDatetimeRange(value), origins);
	}

	public static Optional<DatetimeRange> extract(@NonNull Field<DatetimeRangeFieldValue> field) {
		return field.typedValue(DatetimeRangeFieldValue.class).map(DatetimeRangeFieldValue::value);
	}

	@Override
	public VectorFieldValue<DatetimeRangeFieldValue, DatetimeRange> asVector() {
		return VectorFieldValue.ofSingle(this);
	}

	@Override
	public boolean equals(Object o) {
		// Equality and hashing depend on the range alone, so values that differ only in label,
		// text or origins count as equal.
		return this == o || o instanceof DatetimeRangeFieldValue that && this.value.equals(that.value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "DatetimeRangeFieldValue{" + value + "}";
	}

}
