/*
 * Turns a DateValueCommand into a payload holding a LocalDateFieldValue whose only origin is the
 * target field's record. It also holds two date formats, a raw one for labels and a text one for
 * display, which LocalDateFieldValue.of reads through the static format methods.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.record.detail.FieldType;
import cz.sollania.portaro.record.detail.RecordDetailConstants;
import cz.sollania.portaro.record.detail.spec.RecordFieldId;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Set;

import lombok.NoArgsConstructor;
import lombok.NonNull;

@NoArgsConstructor
public class LocalDateTypedValueConverter
        implements TypedFieldValueConverter<DateValueCommand, FieldPayload<LocalDateFieldValue>, LocalDateFieldValue> {

    public static final DateTimeFormatter rawDateFormat = RecordDetailConstants.RAW_LOCAL_DATE_FORMAT;
    public static final DateTimeFormatter textDateFormat = RecordDetailConstants.TEXT_LOCAL_DATE_FORMAT;

    @Override
    @NonNull
    public FieldPayload<LocalDateFieldValue> convert(
          @NonNull final DateValueCommand command,
          @NonNull final FieldType<?> fieldType,
          @NonNull final RecordFieldId fieldId) {

        // The field type is ignored, and the command's date goes into the value unchanged.
        return FieldPayload.of(LocalDateFieldValue.of(command.value(), Set.of(fieldId.recordIdFondPair())));
    }

    /**
     * Produces the display text; it is static so building a value needs no converter instance.
     */
    @NonNull
    public static String formatText(@NonNull final LocalDate date) {
      return textDateFormat.format(date);
    }

    /**
     * Produces the raw label stored beside the date, which differs from the display text whenever
     * the two formats differ.
     */
    @NonNull
    public static String formatLabel(@NonNull final LocalDate date) {
      return rawDateFormat.format(date);
    }

    @Override
    public String toString() {

      // Prints just the simple class name, because the converter has no state.
      return getClass().getSimpleName();
    }

}
