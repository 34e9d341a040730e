/*
 * Turns the integer id of an acceptable-value operand into a number field value. resolveFunction
 * evaluates the operand, checks its generic type and id type, and then passes it to compute; the
 * result datatype is always NUMBER.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.AcceptableValueFieldValue;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.math.BigDecimal;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.core.ParameterizedTypeReference;

/**
 * Converts integer id of operand's acceptable value to number
 */
public record NumericIdOf (
    @NonNull Formula<AcceptableValueFieldValue<Identified<Integer>>> operand
) implements UnaryFunction<NumberFieldValue> {

    @Override
    public @NonNull ScalarDatatype resolveResultDatatype (Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // Fixed to NUMBER whatever the operand is, so the resolver is never consulted.
        return CoreConstants.Datatype.NUMBER;
    }

    @Override
    @NonNull
    public FormulaEvaluation<NumberFieldValue> resolveFunction(
            @NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator,
            @NonNull  RecordSpecSet searchedRecordSpecs
    ) {
        // The anonymous ParameterizedTypeReference subclass keeps the full generic type that
        // erasure would otherwise lose, so ensureOf can check the operand against it.
        // evaluateAssertIdType then checks that the id is an Integer, before compute runs.
        return evaluator.resolveFormulaValue(operand)
                .ensureOf(new ParameterizedTypeReference<AcceptableValueFieldValue<Identified<Integer>>>() {})
                    .andThen(resolvedOperand ->
                        resolvedOperand.evaluateAssertIdType(Integer.class, operand()))
                .andThenCompute(this::compute);

    }


    @NonNull
    public NumberFieldValue compute(@NonNull AcceptableValueFieldValue<Identified<Integer>> operandValue) {
        // Example: an id of 42 becomes the BigDecimal 42 with scale 0, and the origins of the
        // operand are carried over unchanged.
        Integer id = operandValue.value().getId();
        return NumberFieldValue.of(BigDecimal.valueOf(id), operandValue.origins());
    }
}
