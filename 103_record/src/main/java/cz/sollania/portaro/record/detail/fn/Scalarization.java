/*
 * Turns a formula whose value may hold several items into a single scalar value and fails unless
 * there is exactly one item. The result datatype is passed through unchanged from the operand. The
 * static scalarize helper is also used where a value is resolved without an operand formula to
 * name in a failure.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.EmptyValueFail;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.NotAScalarFail;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.function.Function;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record Scalarization<
        SCALAR_ITEM extends ScalarFieldValue<SCALAR_ITEM, SCALAR_ITEM_VALUE>,
        SCALAR_ITEM_VALUE>(
        @NonNull Formula<FieldValue<SCALAR_ITEM, SCALAR_ITEM_VALUE>> operand
) implements UnaryFunction<SCALAR_ITEM> {


    @Override
    @NonNull
    public ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // Scalarizing does not change the item datatype, so the operand's datatype is reused as it
        // is.
        return operandResultDatatypeResolver.apply(this.operand);
    }

    @Override
    @NonNull
    public FormulaEvaluation<SCALAR_ITEM> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode,
                                                          @NonNull FormulaEvaluator evaluator,
                                                          @NonNull RecordSpecSet searchedRecordSpecs) {
        // andThen runs scalarize only on a successful operand value, and scalarize can itself
        // still turn that value into a failure.
        return evaluator.resolveFormulaValue(this.operand)
                .andThen(vectorSuccess -> scalarize(vectorSuccess, this.operand));
    }

    /**
     * The operand serves only to label a failure and may be null when no formula is at hand.
     */
    public static <SCALAR extends ScalarFieldValue<SCALAR, VALUE>, VALUE>
    FormulaEvaluation<SCALAR> scalarize(final FieldValue<? extends ScalarFieldValue<SCALAR, VALUE>, VALUE> vectorSuccess,
                                        final @Nullable Formula<FieldValue<SCALAR, VALUE>> operand) {
        // value must hold exactly one item: more items is not a scalar, no item is an empty value
        if (!vectorSuccess.isSingleOrEmpty()) {
            // This check comes first so that several items give NotAScalarFail rather than the
            // empty-value failure.
            return FormulaEvaluation.failure(NotAScalarFail.of(operand));
        }
        // Having passed the first check, a value that is not single must be empty.
        if (!vectorSuccess.isSingle()) {
            return FormulaEvaluation.failure(EmptyValueFail.of(operand));
        }
        // The single item is taken out and narrowed to its own scalar type for the success.
        final ScalarFieldValue<SCALAR, VALUE> scalar = vectorSuccess.asScalar();
        return FormulaEvaluation.success(scalar.asScalar());
    }
}
