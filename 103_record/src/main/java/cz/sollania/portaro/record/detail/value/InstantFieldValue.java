/*
 * Scalar field value holding an instant together with its raw label, localized date-time text and
 * the set of records it came from. Equality, hashing and toString use only the instant, so two
 * values with different origins or labels compare equal.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.RecordIdFondPair;

import java.time.Instant;
import java.util.Set;

import lombok.NonNull;

public record InstantFieldValue(
        @NonNull Instant value,
        @NonNull String label,
        @NonNull Text text,
        @NonNull Set<RecordIdFondPair> origins
) implements ScalarFieldValue<InstantFieldValue, Instant> {

    /**
     * The label uses the raw instant format owned by InstantTypedValueConverter, while the text is
     * built as localized date with time.
     */
    @NonNull
    public static InstantFieldValue of(@NonNull final Instant date, @NonNull final Set<RecordIdFondPair> origins) {

      return new InstantFieldValue(date,
              InstantTypedValueConverter.formatLabel(date),
              Texts.ofDateWithTime(date),
              origins);
    }

    @Override
    public VectorFieldValue<InstantFieldValue, Instant> asVector() {

        // A scalar value becomes a one-element vector.
        return VectorFieldValue.ofSingle(this);
    }

    @Override
    public boolean equals(final Object o) {
        return (this == o) || ((o instanceof InstantFieldValue that) && value.equals(that.value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "InstantFieldValue{" + value + "}";
    }
}
