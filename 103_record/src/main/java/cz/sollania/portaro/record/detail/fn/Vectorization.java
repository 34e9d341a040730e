/*
 * Turns the result of a scalar formula into a vector value, optionally rejecting an empty result.
 * resolveFunction resolves the operand through the evaluator and passes the outcome to the static
 * vectorize helper. The helper is public and takes any field value together with a possibly null
 * formula.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.EmptyValueFail;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.function.Function;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record Vectorization<
    SCALAR_ITEM extends ScalarFieldValue<SCALAR_ITEM, VALUE>, VALUE>(
    @NonNull Formula<SCALAR_ITEM> operand,
    boolean allowEmpty
) implements UnaryFunction<VectorFieldValue<SCALAR_ITEM, VALUE>> {
    
    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // The vector keeps the datatype of its scalar items, so the operand's type is reported as
        // the result type.
        return operandResultDatatypeResolver.apply(operand);
    }

    @Override
    public @NonNull FormulaEvaluation<VectorFieldValue<SCALAR_ITEM, VALUE>> resolveFunction(
        @NonNull ValuableFieldNode<?> sourceNode,
        @NonNull FormulaEvaluator evaluator,
        @NonNull RecordSpecSet searchedRecordSpecs
    ) {
        return evaluator.resolveFormulaValue(operand)
            .andThen(it -> vectorize(
                it, allowEmpty, operand));
    }

    public static <SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE> FormulaEvaluation<VectorFieldValue<SCALAR, VALUE>> vectorize(
        FieldValue<SCALAR, VALUE> vectorSuccess, boolean allowEmpty, @Nullable Formula<SCALAR> operand
    ) {
        // With allowEmpty false, an empty value becomes a failure naming the operand instead of an
        // empty vector; with allowEmpty true, an empty value is converted like any other.
        if (!allowEmpty && vectorSuccess.isEmpty()) {
            return FormulaEvaluation.failure(EmptyValueFail.of(operand));
        }

        // Reached for every non-empty value, and for empty ones only when allowEmpty is true.
        VectorFieldValue<SCALAR, VALUE> vector = vectorSuccess.asVector();
        return FormulaEvaluation.success(vector);
    }

}
