/*
 * Checks that every item of a vector equals the matcher value and produces a boolean whose origins
 * are those of the items examined.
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

public record AllMatch<
    TESTED extends ScalarFieldValue<TESTED, VALUE>,
    VALUE
>(
    @NonNull Formula<VectorFieldValue<TESTED, VALUE>> testedValues,
    @NonNull Formula<TESTED> matcher,
    boolean onEmpty
) implements MatchOperator<TESTED, VALUE> {

    @Override
    public @NonNull BooleanFieldValue compute(
        @NonNull List<TESTED> resolvedTestedValues,
        @NonNull TESTED resolvedMatcherValue
    ) {
        Set<RecordIdFondPair> resultOrigins = new HashSet<>();
        // An empty vector returns the configured onEmpty flag with no origins, since there are no
        // items to test.
        if (resolvedTestedValues.isEmpty()) {
            return BooleanFieldValue.of(onEmpty, resultOrigins);
        }

        for (TESTED value : resolvedTestedValues) {
            // Origins are collected before the comparison, so a false result includes the first
            // mismatching item; iteration stops there. Example: with items A, B, C and B unequal,
            // the result is false with the origins of A and B.
            resultOrigins.addAll(value.origins());
            if (!value.equals(resolvedMatcherValue)) {
                return BooleanFieldValue.ofFalse(resultOrigins);
            }
        }
        return BooleanFieldValue.ofTrue(resultOrigins);
    }

}
