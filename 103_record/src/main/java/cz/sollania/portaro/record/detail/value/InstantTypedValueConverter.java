/*
 * Turns an InstantValueCommand into a payload holding an InstantFieldValue whose only origin is
 * the record that owns the target field. It also holds the raw instant format that
 * InstantFieldValue uses for labels.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.RecordDetailConstants;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class InstantTypedValueConverter
        implements TypedFieldValueConverter<InstantValueCommand, FieldPayload<InstantFieldValue>, InstantFieldValue> {

    public static final DateTimeFormatter rawDateFormat = RecordDetailConstants.RAW_INSTANT_FORMAT;

    @Override
    @NonNull
    public FieldPayload<InstantFieldValue> convert(
          @NonNull final InstantValueCommand command,
          @NonNull final FieldType<?> fieldType,
          @NonNull final RecordFieldId fieldId) {

        // The field type is not consulted; the command's instant is stored exactly as given.
        return FieldPayload.of(InstantFieldValue.of(command.value(), Set.of(fieldId.recordIdFondPair())));
    }

    @NonNull
    public static String formatLabel(@NonNull final Instant date) {
      // Static and shared with InstantFieldValue.of, so all instant labels come from this one
      // formatter.
      return rawDateFormat.format(date);
    }

    @Override
    public String toString() {

      return getClass().getSimpleName();
    }

}
