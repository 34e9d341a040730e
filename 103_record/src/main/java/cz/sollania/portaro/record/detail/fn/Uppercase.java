/*
 * Converts a text formula value to upper case and produces a new text value attributed to the
 * source node; the result datatype is text whatever the operand's datatype.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.function.Function;

import lombok.NonNull;

public record Uppercase(@NonNull Formula<StringFieldValue> operand)
        implements UnaryFunction<StringFieldValue>, MutatingFunction<StringFieldValue> {

    @Override
    @NonNull
    public ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // The resolver is not consulted, so the operand's datatype is never resolved here.
        return CoreConstants.Datatype.TEXT;
    }

    @Override
    @NonNull
    public FormulaEvaluation<StringFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator, @NonNull RecordSpecSet searchedRecordSpecs) {
        final FormulaEvaluation<StringFieldValue> operandEval = evaluator.resolveFormulaValue(this.operand);

        // A failed operand evaluation passes through unchanged and compute is skipped.
        return operandEval.andThenCompute(value -> compute(sourceNode, value));
    }

    @NonNull
    private StringFieldValue compute(@NonNull final ValuableFieldNode<?> sourceNode,
                                     @NonNull final StringFieldValue operand) {
        // toUpperCase without a locale argument uses the JVM default locale, so some letters can
        // convert differently between environments.
        final String uppercased = operand.value().toUpperCase();
        return StringFieldValue.of(uppercased, sourceNode.selfOrigin());
    }


}
