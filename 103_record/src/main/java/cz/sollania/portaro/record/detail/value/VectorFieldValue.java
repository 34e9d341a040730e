/*
 * An ordered list of scalar field values treated as one field value, with a display text kept
 * alongside. The factories either join the items' texts with comma-space or reuse a single item's
 * text. The single and empty queries, asScalar and streamAtomics all read from the list, and
 * asVector returns the same instance.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;

import java.util.List;
import java.util.stream.Stream;

import lombok.NonNull;

public record VectorFieldValue<SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE>(
        @NonNull
        List<SCALAR> values,
        @NonNull
        Text text
) implements FieldValue<SCALAR, VALUE> {

    public static <ITEM extends ScalarFieldValue<ITEM, VALUE>, VALUE> VectorFieldValue<ITEM, VALUE> of(@NonNull List<ITEM> values) {
        // For items with texts a, b and c, the composed text reads "a, b, c".
        var text = MultiText.ofTexts(values).withCommaSpaceDelimiter();
        return new VectorFieldValue<>(values, text);
    }

    public static <ITEM extends ScalarFieldValue<ITEM, VALUE>, VALUE> VectorFieldValue<ITEM, VALUE> ofSingle(@NonNull ITEM item) {
        return new VectorFieldValue<>(List.of(item), item.text());
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public boolean isSingle() {
        return values.size() == 1;
    }

    @Override
    public boolean isSingleOrEmpty() {
        return values.size() <= 1;
    }

    @Override
    public SCALAR asScalar() {
        // Succeeds only for exactly one element. Zero or several elements throw
        // IllegalStateException, so callers should check isSingle first.
        return switch (values.size()) {
            case 0 -> throw new IllegalStateException("Cannot get scalar because vector is empty");
            case 1 -> values.getFirst();
            default -> throw new IllegalStateException("Cannot get scalar because vector has more than one value");
        };
    }

    @Override
    public VectorFieldValue<SCALAR, VALUE> asVector() {
        return this;
    }

    @Override
    public Stream<SCALAR> streamAtomics() {
        return values.stream();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash use only the values. Two vectors with the same items but different
        // texts are equal, and the generic parameters are not compared.
        return this == obj || obj instanceof VectorFieldValue<?, ?> that
                && this.values.equals(that.values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "VectorFieldValue{" + values + "}";
    }

}
