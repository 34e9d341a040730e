/*
 * Couples a value with its display text. Equality and the hash depend on the value only, so the
 * text never affects comparisons or set membership.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.ObjectUtil;

import jakarta.validation.constraints.NotBlank;

import lombok.NonNull;

/**
 * Hodnota s labelem. Napr. Integer 1 s labelem "Ne",..
 */
public record LabeledValue<V>(@NonNull V value,
                              @NonNull Text text) implements ValuableRecord<V>, LabeledRecord {

    /**
     * The string doubles as its own native text, e.g. "A" is labeled "A".
     */
    public static LabeledValue<String> ofString(final @NotBlank @NonNull String value) {
        return new LabeledValue<>(value, Texts.ofNative(value));
    }

    public static <V> LabeledValue<V> of(final @NonNull V value, final @NonNull Text text) {
        return new LabeledValue<>(value, text);
    }

    /**
     * The label is built from the number by Texts.ofNumber.
     */
    public static <V extends Number> LabeledValue<V> ofNumber(final @NonNull V number) {
        return new LabeledValue<>(number, Texts.ofNumber(number));
    }

    /**
     * Two instances holding value 1 but different texts are equal.
     */
    @Override public boolean equals(Object o) { return ObjectUtil.equals(this, o, LabeledValue.class, LabeledValue::value); }
    @Override public int hashCode() { return value().hashCode(); }

}
