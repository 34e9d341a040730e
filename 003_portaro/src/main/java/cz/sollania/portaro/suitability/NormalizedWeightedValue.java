/*
 * Wraps a weighted value so that it reports a rescaled weight while keeping the original value.
 * The original weight stays visible in toString output.
 */
package cz.sollania.portaro.suitability;

import lombok.NonNull;

public record NormalizedWeightedValue(@NonNull WeightedValue original, @NonNull Double normalizedWeight) implements WeightedValue, OptionallyDescripted {

    /**
     * It is normalized weight!
     */
    @Override
    public @NonNull Double weight() {
        return normalizedWeight;
    }


    @Override
    public @NonNull Double value() {
        return original.value();
    }

    @Override
    public @NonNull String description() {
        // The original's own description is used when it has one; otherwise its toString() stands
        // in.
        if (original instanceof OptionallyDescripted descripted) {
            return descripted.description();
        } else {
            return original.toString();
        }
    }

    @Override
    public String toString() {
        return "[%s]=%s(value)*%s(weight,normalized from %s)".formatted(description(), value(), normalizedWeight, original.weight());
    }
}
