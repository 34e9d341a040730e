/*
 * Logical OR over boolean operand values that stops at the first true value.
 */
package cz.sollania.portaro.record.detail.fn.bool;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

public record Or(@NonNull List<Formula<BooleanFieldValue>> operands) implements JunctionOperator {

    @NonNull
    @Override
    public BooleanFieldValue compute(@NonNull List<BooleanFieldValue> resolvedOperands) {
        // Origins are gathered only from operands up to and including the first true one. For
        // example, [false, true, false] yields true with the origins of the first two. An empty
        // list yields false with no origins.
        Set<RecordIdFondPair> resultOrigins = new HashSet<>();
        for (BooleanFieldValue operand : resolvedOperands) {
            resultOrigins.addAll(operand.origins());
            if (operand.value()) {
                return BooleanFieldValue.ofTrue(resultOrigins);
            }
        }
        return BooleanFieldValue.ofFalse(resultOrigins);
    }
}
