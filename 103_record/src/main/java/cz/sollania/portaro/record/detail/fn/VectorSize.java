/*
 * Counts the items of a vector-valued formula and returns the count as a number value.
 * resolveFunction asks the evaluator to resolve the operand, then chains compute on the result, so
 * a failed operand evaluation passes through without a count being taken. compute wraps the list
 * size in a BigDecimal tagged with the source node's own origin.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.math.BigDecimal;
import java.util.function.Function;

import lombok.NonNull;

public record VectorSize<
    OPERAND extends ScalarFieldValue<OPERAND, VALUE>,
    VALUE>(
    @NonNull Formula<VectorFieldValue<OPERAND, VALUE>> operand
) implements UnaryFunction<NumberFieldValue>, MutatingFunction<NumberFieldValue> {
    
    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // The result type is fixed as number whatever the operand's type, so the resolver argument
        // is not consulted.
        return CoreConstants.Datatype.NUMBER;
    }


    @Override
    public @NonNull FormulaEvaluation<NumberFieldValue> resolveFunction(
        @NonNull ValuableFieldNode<?> sourceNode,
        @NonNull FormulaEvaluator evaluator,
        @NonNull RecordSpecSet searchedRecordSpecs
    ) {
        return evaluator.resolveFormulaValue(operand)
            .andThenCompute(it -> compute(sourceNode, it));
    }

    private @NonNull NumberFieldValue compute(
        @NonNull ValuableFieldNode<?> sourceNode,
        @NonNull VectorFieldValue<?, ?> resolvedOperandValue
    ) {
        int size = resolvedOperandValue.values().size();
        // A vector of three items gives the number 3; an empty vector gives 0.
        return NumberFieldValue.of(BigDecimal.valueOf(size), sourceNode.selfOrigin());
    }

}
