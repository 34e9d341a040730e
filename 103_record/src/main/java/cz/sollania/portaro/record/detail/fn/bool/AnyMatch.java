/*
 * Checks whether any item of a vector equals the matcher value and returns a boolean with the
 * origins of the items examined.
 */
package cz.sollania.portaro.record.detail.fn.bool;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

public record AnyMatch<
    TESTED extends ScalarFieldValue<TESTED, VALUE>,
    VALUE
>(
    @NonNull Formula<VectorFieldValue<TESTED, VALUE>> testedValues,
    @NonNull Formula<TESTED> matcher
) implements MatchOperator<TESTED, VALUE> {

    @Override
    public @NonNull BooleanFieldValue compute(
        @NonNull List<TESTED> resolvedTestedValues,
        @NonNull TESTED resolvedMatcherValue
    ) {
        Set<RecordIdFondPair> resultOrigins = new HashSet<>();
        // Stops at the first equal item, so the origins cover that item and those before it. With
        // no match, including an empty vector, the result is false and carries all items' origins.
        for (TESTED value : resolvedTestedValues) {
            resultOrigins.addAll(value.origins());
            if (value.equals(resolvedMatcherValue)) {
                return BooleanFieldValue.ofTrue(resultOrigins);
            }
        }
        return BooleanFieldValue.ofFalse(resultOrigins);
    }

}
