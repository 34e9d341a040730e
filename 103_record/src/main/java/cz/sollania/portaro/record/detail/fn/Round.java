/*
 * Rounds a numeric formula value to a fixed number of decimal places with half-up rounding,
 * producing a new number attributed to the source node. The scale is stored as an integer and
 * converted from and to a datatype through core constants, so the result datatype can reflect the
 * rounding.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.DatatypeUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public record Round(
        @NonNull Formula<NumberFieldValue> operand,
        @NonNull Integer scale // = number of decimal places
) implements UnaryFunction<NumberFieldValue>, MutatingFunction<NumberFieldValue> {

    /**
     * Builds the function from a datatype that describes the wanted precision by converting that
     * datatype into a count of decimal places.
     */
    public static Round create(@NonNull Formula<NumberFieldValue> operand, @NonNull ScalarDatatype scale) {
        return new Round(operand, CoreConstants.Datatype.datatypeToScale(scale));
    }


    @Override
    @NonNull
    public ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        final ScalarDatatype operandDatatype = operandResultDatatypeResolver.apply(this.operand);
        final ScalarDatatype scaleDatatype = CoreConstants.Datatype.scaleToDatatype(this.scale);
        // Rounding can only lower precision, so the result takes the less precise of the operand's
        // datatype and the datatype matching the scale.
        return DatatypeUtil.getLessPreciseDatatype(List.of(operandDatatype, scaleDatatype));
    }

    @Override
    @NonNull
    public FormulaEvaluation<NumberFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode,
                                                               @NonNull FormulaEvaluator evaluator,
                                                               @NonNull RecordSpecSet searchedRecordSpecs) {
        final FormulaEvaluation<? extends FieldValue<?, ?>> operandEval = evaluator.resolveFormulaValue(this.operand);

        // A non-number operand value becomes a failure here instead of a cast error in compute.
        // ensureOf checks the actual value type, so the cast only lets it be asked for.
        @SuppressWarnings("unchecked")
        final FormulaEvaluation<NumberFieldValue> numberOperandEval = (FormulaEvaluation<NumberFieldValue>) (FormulaEvaluation<?>) operandEval;
        // andThenCompute passes a failure through untouched, so compute only ever receives a
        // successful number value.
        return numberOperandEval.ensureOf(NumberFieldValue.class, this.operand)
                .andThenCompute(value -> compute(sourceNode, value));
    }

    @NonNull
    public NumberFieldValue compute(final ValuableFieldNode<?> sourceNode, @NonNull final NumberFieldValue operandValue) {
        // HALF_UP rounds ties away from zero: with scale 2, 2.345 becomes 2.35, -2.345 becomes
        // -2.35, and 2.344 becomes 2.34.
        final BigDecimal value = operandValue.value().setScale(this.scale, RoundingMode.HALF_UP);
        return NumberFieldValue.of(value, sourceNode.selfOrigin());
    }


    @Override
    public String toString() {
        // Shows the scale as that many hash marks; for example, scale 2 prints as Round(#.## of
        // ...).
        return "Round(#.%s of %s)".formatted("#".repeat(this.scale), this.operand);
    }
}
