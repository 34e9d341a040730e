/*
 * A weighted value with fixed numbers and an optional label. Because it is a record, equal fields
 * make equal set members.
 */
package cz.sollania.portaro.suitability;

import cz.sollania.portaro.commons.validation.nullablenotblank.NullableNotBlank;

import lombok.NonNull;

public record StaticWeightedValue(@NonNull Double value, @NonNull Double weight, @NullableNotBlank String description) implements WeightedValue, OptionallyDescripted {

    public static WeightedValue withoutDescription(@NonNull Double value, @NonNull Double weight) {
        return new StaticWeightedValue(value, weight, null);
    }

    @Override
    public String toString() {
        // A null description prints as "no-description" rather than "null".
        final String descriptionString = description == null ? "no-description" : description;
        return "[%s]=%s(value)*%s(weight)".formatted(descriptionString, value, weight);
    }
}
