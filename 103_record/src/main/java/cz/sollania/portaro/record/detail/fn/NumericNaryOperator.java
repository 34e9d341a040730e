/*
 * Shared evaluation for numeric n-ary operators. It resolves all operands, fails with an
 * empty-value failure if any resolved value is not a number, and otherwise passes the list to the
 * compute of the implementing operator. Max and Multiplication supply only compute.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.EmptyValueFail;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.NonNull;

public interface NumericNaryOperator extends NaryOperator<NumberFieldValue> {

    @Override
    @NotEmpty
    @NonNull
    List<Formula<NumberFieldValue>> operands();

    @Override
    @NonNull
    default FormulaEvaluation<NumberFieldValue> resolveFunction (
            @NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator,
            @NonNull RecordSpecSet searchedRecordSpecs
    ) {
        return FormulaEvaluations.resolveOperands(evaluator, this.operands())
                .andThenEvaluate(resolvedOperands -> {
                    // Widened to a wildcard list so each element can be tested against
                    // NumberFieldValue. instanceof is false for null, so a null entry counts as a
                    // non-number.
                    List<? extends FieldValue<?, ?>> maybeNullOperands = resolvedOperands;
                    List<? extends FieldValue<?, ?>> notNumbers = ListUtil.filter(maybeNullOperands,
                            source -> !(source instanceof NumberFieldValue)
                    );
                    // A single non-number fails the whole operator, so compute never sees such a
                    // vector.
                    if(!notNumbers.isEmpty())
                        return FormulaEvaluation.failure(EmptyValueFail.of(this));

                    return this.compute(sourceNode, resolvedOperands);
                });
    }

    @NonNull
    FormulaEvaluation<NumberFieldValue> compute (
            @NonNull ValuableFieldNode<?> sourceNode, @NonNull @NotEmpty List<NumberFieldValue> operandVector
    );

}
