/*
 * A value paired with a weight; a composite sums their products after normalizing weights.
 */
package cz.sollania.portaro.suitability;

import cz.sollania.portaro.commons.object.ValuableRecord;

import lombok.NonNull;

public interface WeightedValue extends ValuableRecord<@NonNull Double> {

    @Override
    @NonNull Double value();

    @NonNull Double weight();

    default @NonNull Double weightedValue() {
        return value() * weight();
    }
}
