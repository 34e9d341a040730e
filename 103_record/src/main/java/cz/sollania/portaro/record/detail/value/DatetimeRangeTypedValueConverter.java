/*
 * Builds a datetime-range field payload from a command and provides the label formatting that
 * DatetimeRangeFieldValue relies on. Conversion gives the value a single origin, the pair of the
 * record that owns the target field.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.date.DatetimeRangeToTimezonedStringConverter;
import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class DatetimeRangeTypedValueConverter implements TypedFieldValueConverter<DatetimeRangeValueCommand, FieldPayload<DatetimeRangeFieldValue>, DatetimeRangeFieldValue> {
	/**
	 * A shared static formatter producing a timezoned string in the internal format; formatLabel
	 * delegates to it, so changing it changes the label of every datetime-range value created
	 * afterwards.
	 */
	public static final DatetimeRangeToTimezonedStringConverter rawDateFormat = DatetimeRangeToTimezonedStringConverter.ofInternalFormat();

	@Override
	@NonNull
	public FieldPayload<DatetimeRangeFieldValue> convert(@NonNull DatetimeRangeValueCommand command, @NonNull FieldType<?> fieldType, @NonNull RecordFieldId fieldId) {
		return FieldPayload.of(DatetimeRangeFieldValue.of(command.value(), Set.of(fieldId.recordIdFondPair())));
	}

	@NonNull
	public static String formatLabel(@NonNull DatetimeRange range) {
		return rawDateFormat.convert(range);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

}
