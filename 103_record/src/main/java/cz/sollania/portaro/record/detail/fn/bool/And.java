/*
 * Logical conjunction of boolean operands, evaluated by the shared junction logic and reduced here
 * by compute.
 */
package cz.sollania.portaro.record.detail.fn.bool;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;

public record And(
    @NonNull List<Formula<BooleanFieldValue>> operands
) implements JunctionOperator {
    
    @Override
    public @NonNull BooleanFieldValue compute(@NonNull List<BooleanFieldValue> resolvedOperands) {
        Set<RecordIdFondPair> resultOrigins = new HashSet<>();
        for (BooleanFieldValue operand : resolvedOperands) {
            // Scanning stops at the first false operand, whose origins are kept along with those
            // before it. If all operands are true, or the list is empty, the result is true and
            // carries every collected origin.
            resultOrigins.addAll(operand.origins());
            if (!operand.value()) {
                return BooleanFieldValue.ofFalse(resultOrigins);
            }
        }
        return BooleanFieldValue.ofTrue(resultOrigins);
    }

}
