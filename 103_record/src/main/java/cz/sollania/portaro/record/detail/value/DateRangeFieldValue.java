/*
 * Holds a DateRange as a scalar field value with a display label, localized text and the
 * record/fond pairs it originates from. The of factory builds the label through
 * DateRangeTypedValueConverter.formatLabel, in that converter's internal string format, and the
 * text through Texts.ofDateRange. The extract method reads the range out of a field whose typed
 * value is of this class.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public record DateRangeFieldValue(@NonNull DateRange value, @NonNull String label, @NonNull Text text, @NonNull Set<RecordIdFondPair> origins)
		implements ScalarFieldValue<DateRangeFieldValue, DateRange> {

	@NonNull
	public static DateRangeFieldValue of(@NonNull DateRange value, @NonNull Set<RecordIdFondPair> origins) {
		return new DateRangeFieldValue(value, DateRangeTypedValueConverter.formatLabel(value), Texts.ofDateRange(value), origins);
	}

	public static Optional<DateRange> extract(@NonNull Field<DateRangeFieldValue> field) {
		return field.typedValue(DateRangeFieldValue.class).map(DateRangeFieldValue::value);
	}

	@Override
	public VectorFieldValue<DateRangeFieldValue, DateRange> asVector() {
		return VectorFieldValue.ofSingle(this);
	}

	@Override
	public boolean equals(Object o) {
		// Only the range takes part in equality and hashing; label, text and origins are ignored.
		return this == o || o instanceof DateRangeFieldValue that && this.value.equals(that.value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return "DateRangeFieldValue{" + value + "}";
	}

}
