/*
 * Builds a date-range field payload from a command and also exposes the label formatting that
 * DateRangeFieldValue uses. Conversion gives the value a single origin, the pair of the record
 * that owns the target field.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.date.DateRange;
import cz.sollania.portaro.commons.date.DateRangeToStringConverter;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class DateRangeTypedValueConverter implements TypedFieldValueConverter<DateRangeValueCommand, FieldPayload<DateRangeFieldValue>, DateRangeFieldValue> {
	/**
	 * A single shared formatter in the internal format; DateRangeFieldValue.of reaches it through
	 * formatLabel for every value it creates, so changing it changes every date-range label.
	 */
	public static final DateRangeToStringConverter rawDateFormat = DateRangeToStringConverter.ofInternalFormat();

	@Override
	@NonNull
	public FieldPayload<DateRangeFieldValue> convert(@NonNull DateRangeValueCommand command, @NonNull FieldType<?> fieldType, @NonNull RecordFieldId fieldId) {
		return FieldPayload.of(DateRangeFieldValue.of(command.value(), Set.of(fieldId.recordIdFondPair())));
	}

	@NonNull
	public static String formatLabel(@NonNull DateRange range) {
		return rawDateFormat.convert(range);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
