/*
 * Scores how well a subject fits, as a number annotated to lie between 0 and 1. Instances compare
 * by value, and any suitability can be combined with further weighted terms into a
 * CompositeSuitability for the same subject.
 */
package cz.sollania.portaro.suitability;

import cz.sollania.portaro.commons.object.ValuableRecord;

import jakarta.validation.constraints.DecimalMax;
import jakarta.validation.constraints.DecimalMin;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

public interface Suitability<SUBJ> extends ValuableRecord<@NonNull Double> {

    SUBJ subject();

    double ZERO_VALUE = 0.;
    double NEARLY_ZERO_VALUE_THRESHOLD = 0.01;
    double MAX_VALUE = 1.;

    Comparator<Suitability<?>> COMPARATOR = Comparator.comparing(Suitability::value);

    @Override @DecimalMin("0.0") @DecimalMax("1.0") @NonNull Double value();

    /**
     * Values up to and including 0.01 count as nearly zero.
     */
    default boolean isNearlyZero() {
        return value() <= NEARLY_ZERO_VALUE_THRESHOLD;
    }

    default CompositeSuitability<SUBJ> createNewComposedWith(@NonNull Double thisItemWeight, @NonNull String thisItemDescription, WeightedValue... weightedValues) {

        // This suitability's current value is captured once as a static term with the given weight
        // and description.
        final Set<WeightedValue> allWeightedValues = Stream.concat(Stream.of(new StaticWeightedValue(value(), thisItemWeight, thisItemDescription)), Arrays.stream(weightedValues)).collect(Collectors.toUnmodifiableSet());

        return new CompositeSuitability<>(subject(), allWeightedValues);
    }
}
