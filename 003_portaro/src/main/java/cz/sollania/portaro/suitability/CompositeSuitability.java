/*
 * Builds one suitability score for a subject by mixing several weighted values. The factories
 * build the set of terms from varargs, from equally weighted valuables, or as an empty set.
 * value() rescales every weight by the total weight, wraps each term in a NormalizedWeightedValue
 * and sums value times normalized weight. An empty composite can be created and printed, but
 * asking for its value fails.
 */
package cz.sollania.portaro.suitability;

import cz.sollania.portaro.commons.object.Valuable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor
public class CompositeSuitability<SUBJ> implements Suitability<SUBJ> {

    private final @NonNull SUBJ subject;
    private final @NonNull Set<WeightedValue> weightedValues;

    /**
     * Terms are collected into a set, so two identical record terms (same value, weight and
     * description) count only once.
     */
    public static <SUBJ> CompositeSuitability<SUBJ> of(@NonNull SUBJ subject, WeightedValue... weightedValues) {
        return new CompositeSuitability<>(subject, Arrays.stream(weightedValues).collect(Collectors.toUnmodifiableSet()));
    }

    public static <SUBJ> CompositeSuitability<SUBJ> empty(@NonNull SUBJ subject) {
        return new CompositeSuitability<>(subject, new HashSet<>());
    }

    /**
     * Every term gets weight 1, so each ends up with weight 1/n: values 0.4 and 0.8 give 0.6. Each
     * term's description is the valuable's toString().
     */
    public static <SUBJ> CompositeSuitability<SUBJ> ofEqualWeight(@NonNull SUBJ subject, @NonNull Set<Valuable<@NonNull Double>> values) {
        double equalWeight = 1.;
        return new CompositeSuitability<>(subject, values.stream().map(valuable -> new StaticWeightedValue(valuable.getValue(), equalWeight, valuable.toString())).collect(Collectors.toUnmodifiableSet()));
    }

    @Override
    public SUBJ subject() {
        return subject;
    }

    @Override
    public @NonNull Double value() {
        // Non-empty weighted values are checked only when the value is actually accessed.
        Assert.notEmpty(weightedValues, "Composite suitability (of %s) cannot have empty weighted values".formatted(subject));
        // use normalized values
        return streamNormalizedValues().mapToDouble(WeightedValue::weightedValue).sum();
    }

    /**
     * Example: weights 2 and 6 with values 0.5 and 1.0 become 0.25 and 0.75, giving 0.125 + 0.75 =
     * 0.875.
     */
    private @NonNull Stream<NormalizedWeightedValue> streamNormalizedValues() {
        // normalize weights so that they sum up to 1
        final double totalWeight = weightedValues.stream()
                .mapToDouble(WeightedValue::weight)
                .sum();
        return weightedValues.stream().map(weightedValue -> new NormalizedWeightedValue(
                weightedValue,
                weightedValue.weight() / totalWeight
        ));
    }


    @Override
    public String toString() {
        // The isEmpty check keeps toString from hitting the assertion in value(); terms are joined
        // with " + ".
        return "CompositeSuitability<%s>{value = %s computed by %s}".formatted(
                subject,
                weightedValues.isEmpty() ? "no-value-present" : value(),
                streamNormalizedValues().map(Object::toString).collect(Collectors.joining(" + "))
        );
    }
}
