/*
 * Immutable numeric scalar field value that holds a BigDecimal together with its display label,
 * localized text and the set of records it came from. The of factory derives the label and the
 * text from the number, testing builds one with a single origin, and extract reads the number back
 * out of a typed field. Equality and hashing look only at the numeric value, never at label, text
 * or origins.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.number.BigDecimalToStringConverter;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public record NumberFieldValue(
    @NonNull
    BigDecimal value,
    @NonNull
    String label,
    @NonNull
    Text text,
    @NonNull
    Set<RecordIdFondPair> origins
) implements ScalarFieldValue<NumberFieldValue, BigDecimal> {

    public static NumberFieldValue of(@NonNull BigDecimal value, @NonNull Set<RecordIdFondPair> origins) {
        // The label is the converter's string form of the number and the text comes from
        // Texts.ofNumber, so both always follow the value.
        final String label = BigDecimalToStringConverter.INSTANCE.convert(value);

        return new NumberFieldValue(
            value,
            label,
            Texts.ofNumber(value),
            origins
        );
    }

    /**
     * Wraps the single pair in an immutable one-element origin set.
     */
    public static NumberFieldValue testing(@NonNull BigDecimal value, @NonNull RecordIdFondPair recordIdFondPair) {
        return NumberFieldValue.of(value, Set.of(recordIdFondPair));
    }

    /**
     * Yields the number held by the field's typed value, or an empty Optional when typedValue
     * yields none.
     */
    public static Optional<BigDecimal> extract(@NonNull final Field<NumberFieldValue> field) {
        return field.typedValue(NumberFieldValue.class)
            .map(NumberFieldValue::value);
    }

    @Override
    public VectorFieldValue<NumberFieldValue, BigDecimal> asVector() {
        // Wraps this value as a one-element vector.
        return VectorFieldValue.ofSingle(this);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Two values taken from different records, or with different labels, still compare equal
        // when NumberUtil.isEqual accepts their numbers.
        return o instanceof NumberFieldValue that
            && NumberUtil.isEqual(value, that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "NumberFieldValue{%s}".formatted(value);
    }

}
