/*
 * Scalar field value for a calendar date, storing a raw label, display text and the origin
 * records. Static helpers read the date back from a typed field and convert it to the instant at
 * the start of that day in a given zone. As with the instant value, equality and hashing use only
 * the date.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.DateUtils;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public record LocalDateFieldValue(
        @NonNull LocalDate value,
        @NonNull String label,
        @NonNull Text text,
        @NonNull Set<RecordIdFondPair> origins
) implements ScalarFieldValue<LocalDateFieldValue, LocalDate> {

  @NonNull
  public static LocalDateFieldValue of(@NonNull final LocalDate date, @NonNull final Set<RecordIdFondPair> origins) {

    // The label and the text come from two different formats in LocalDateTypedValueConverter, and
    // the text is native, not localized.
    return new LocalDateFieldValue(date,
            LocalDateTypedValueConverter.formatLabel(date),
            Texts.ofNative(LocalDateTypedValueConverter.formatText(date)),
            origins);
  }

  /**
   * Empty when the field yields no LocalDateFieldValue.
   */
  public static Optional<LocalDate> extract(@NonNull final Field<LocalDateFieldValue> field) {

    return field.typedValue(LocalDateFieldValue.class).map(LocalDateFieldValue::value);
  }

  public static Optional<Instant> extractAsInstant(
          @NonNull final Field<LocalDateFieldValue> field,
          @NonNull final ZoneId timezone
  ) {

    // Gives the start of the date's day in the given timezone as an instant, so the same date maps
    // to different instants in different zones; an empty extraction stays empty.
    return extract(field).map(f -> DateUtils.localDateToStartOfDayInstant(f, timezone));
  }

  @Override
  public VectorFieldValue<LocalDateFieldValue, LocalDate> asVector() {

    // A scalar date becomes a one-element vector.
    return VectorFieldValue.ofSingle(this);
  }

  @Override
  public boolean equals(final Object o) {
    return (this == o) || ((o instanceof LocalDateFieldValue that) && value.equals(that.value));
  }

  @Override
  public int hashCode() {
    return value.hashCode();
  }

  @Override
  public String toString() {
    return "LocalDateFieldValue{" + value + "}";
  }
}
