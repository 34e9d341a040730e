/*
 * Immutable text scalar field value holding the string, a label equal to it, a localized text and
 * its origin records. The two-argument of derives the text from the string, using empty text for
 * blank input and native text otherwise, while the three-argument of takes a text the caller has
 * already chosen. testing and extract mirror NumberFieldValue, and equality and hashing look only
 * at the string.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;

import java.util.Optional;
import java.util.Set;

import lombok.NonNull;

public record StringFieldValue(
        @NonNull
        String value,
        @NonNull
        String label,
        @NonNull
        Text text,
        @NonNull
        Set<RecordIdFondPair> origins
) implements ScalarFieldValue<StringFieldValue, String> {

    @NonNull
    public static StringFieldValue of(@NonNull final String raw, @NonNull final Set<RecordIdFondPair> origins) {
        // The raw string serves as both value and label, so the two can never differ.
        return new StringFieldValue(
                raw,
                raw,
                getUserFriendlyText(raw),
                origins
        );
    }

    @NonNull
    public static StringFieldValue of(@NonNull String value, @NonNull Text text, @NonNull Set<RecordIdFondPair> origins) {
        return new StringFieldValue(
                value,
                value,
                text,
                origins
        );
    }

    @NonNull
    public static StringFieldValue testing(@NonNull final String raw, @NonNull RecordIdFondPair recordIdFondPair) {
        return StringFieldValue.of(raw, Set.of(recordIdFondPair));
    }

    /**
     * Yields the string held by the field's typed value, or an empty Optional when typedValue
     * yields none.
     */
    public static Optional<String> extract(@NonNull final Field<StringFieldValue> field) {
        return field.typedValue(StringFieldValue.class)
                .map(StringFieldValue::value);
    }

    @Override
    public VectorFieldValue<StringFieldValue, String> asVector() {
        return VectorFieldValue.ofSingle(this);
    }

    private static Text getUserFriendlyText(String raw) {
        // Blank input, for example only spaces, is still kept unchanged as value and label; only
        // its text becomes empty.
        if (StringUtil.isNullOrBlank(raw)) {
            return Texts.ofEmpty();
        }
        return Texts.ofNative(raw);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact, case-sensitive string match; label, text and origins are ignored, so equal
        // strings from different records compare equal.
        return o instanceof StringFieldValue that
                && this.value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return "StringFieldValue{%s}".formatted(value);
    }

}
