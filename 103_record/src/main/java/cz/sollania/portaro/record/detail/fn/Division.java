/*
 * Divides one number formula by another at a fixed decimal scale. resolveFunction resolves both
 * operands through FormulaEvaluations.resolveOperands and hands the two resolved values to compute
 * in the order first, second. compute returns a zero dividend as it is. When the divider is zero
 * it reports a DivisionByZeroFail that names the divider formula. Otherwise it divides and rounds
 * half up to scale digits. The result datatype is derived from scale alone, not from the operands.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.util.NumberUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.DivisionByZeroFail;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public record Division(
        @NonNull Integer scale,
        @NonNull Formula<NumberFieldValue> first,
        @NonNull Formula<NumberFieldValue> second
) implements BinaryFunction<NumberFieldValue>, MutatingFunction<NumberFieldValue> {

    /**
     * Factory whose scale is converted from the NUMBER_DECIMAL_4 datatype; the dividend becomes
     * first and the divider becomes second.
     */
    public static Division ofDecimal4(@NonNull Formula<NumberFieldValue> dividend,
                                      @NonNull Formula<NumberFieldValue> divider) {
        return new Division(CoreConstants.Datatype.datatypeToScale(CoreConstants.Datatype.NUMBER_DECIMAL_4), dividend, divider);
    }

    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        return CoreConstants.Datatype.scaleToDatatype(scale);
    }

    @Override
    public @NonNull FormulaEvaluation<NumberFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode,
                                                                        @NonNull FormulaEvaluator evaluator,
                                                                        @NonNull RecordSpecSet searchedRecordSpecs) {
        return FormulaEvaluations.resolveOperands(evaluator, List.of(first, second))
                                 .andThenEvaluate((List<NumberFieldValue> resolvedOperands) -> {
                                     // The indexes assume the resolved list keeps the order of
                                     // List.of(first, second).
                                     NumberFieldValue resolvedDividend = resolvedOperands.get(0);
                                     NumberFieldValue resolvedDivider = resolvedOperands.get(1);
                                     return compute(sourceNode, resolvedDividend, resolvedDivider);
                                 });
    }

    public @NonNull FormulaEvaluation<NumberFieldValue> compute(@NonNull ValuableFieldNode<?> sourceNode,
                                                                @NonNull NumberFieldValue dividend,
                                                                @NonNull NumberFieldValue divider) {
        // This check runs before the divider check, so 0 / 0 succeeds with 0 instead of failing.
        // The dividend value object itself is returned, keeping its own origin and scale rather
        // than this function's scale and the source node's origin.
        if (NumberUtil.isZero(dividend.value())) {
            return FormulaEvaluation.success(dividend);
        }
        if (NumberUtil.isZero(divider.value())) {
            // The failure names the second formula, so it points at the operand that produced the
            // zero.
            return FormulaEvaluation.failure(DivisionByZeroFail.of(second));
        }
        // With scale 4, 10 / 3 gives 3.3333, and 2 / 3 gives 0.6667 because the fifth digit, 6,
        // rounds the fourth digit up.
        BigDecimal resultValue = dividend.value().divide(divider.value(), scale, RoundingMode.HALF_UP);
        return FormulaEvaluation.success(NumberFieldValue.of(resultValue, sourceNode.selfOrigin()));
    }

    @Override
    public String toString() {
        // scale is not printed, so two divisions that differ only in scale give the same string,
        // and Formula.getText labels them alike.
        return "Division(" + this.first + ", " + this.second + ")";
    }
}
