/*
 * Negates one boolean formula. The operand is resolved through the evaluator, and andThenCompute
 * applies the inversion to the resolved operand value.
 */
package cz.sollania.portaro.record.detail.fn.bool;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluator;
import cz.sollania.portaro.record.detail.fn.MutatingFunction;
import cz.sollania.portaro.record.detail.fn.UnaryFunction;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.function.Function;

import lombok.NonNull;

public record Not(@NonNull Formula<BooleanFieldValue> operand) implements UnaryFunction<BooleanFieldValue>, MutatingFunction<BooleanFieldValue> {

    @NonNull
    @Override
    public ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        return CoreConstants.Datatype.BOOLEAN;
    }

    @NonNull
    @Override
    public FormulaEvaluation<BooleanFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator, @NonNull RecordSpecSet searchedRecordSpecs) {
        return evaluator.resolveFormulaValue(operand)
                .andThenCompute(resolvedOperand -> compute(sourceNode, resolvedOperand));
    }

    @NonNull
    private BooleanFieldValue compute(@NonNull ValuableFieldNode<?> sourceNode, @NonNull BooleanFieldValue resolvedOperand) {
        // For example, an operand of true yields false.
        final boolean invertedValue = !resolvedOperand.value();
        // The result's origin is the source node's own origin rather than the operand's origins.
        // Or, by contrast, carries its operands' origins.
        return BooleanFieldValue.of(invertedValue, sourceNode.selfOrigin());
    }
}
