/*
 * Compares the results of two formulas for equality and returns a boolean. resolveFunction
 * resolves both operands together through the shared helper, casts the two results back to the
 * operand type and passes them to compute. compute compares their inner values. The result's
 * origin is the source node alone, not the operands' origins.
 */
package cz.sollania.portaro.record.detail.fn.bool;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.fn.BinaryFunction;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluations;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluator;
import cz.sollania.portaro.record.detail.fn.MutatingFunction;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

public record Equal<
    OPERAND extends ScalarFieldValue<OPERAND, VALUE>,
    VALUE
>(
    @NonNull Formula<OPERAND> first,
    @NonNull Formula<OPERAND> second
) implements BinaryFunction<BooleanFieldValue>, MutatingFunction<BooleanFieldValue> {

    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        return CoreConstants.Datatype.BOOLEAN;
    }

    @Override
    public @NonNull FormulaEvaluation<BooleanFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator, @NonNull RecordSpecSet searchedRecordSpecs) {
        // List order matters: index 0 holds first and index 1 holds second when they are unpacked
        // below.
        return FormulaEvaluations.resolveOperands(evaluator, List.of(first, second))
            .andThenCompute(resolvedOperands -> {
                // The helper returns values of a wider type, so each one is cast back to OPERAND
                // before compute accepts it.
                OPERAND first = (OPERAND) resolvedOperands.get(0);
                OPERAND second = (OPERAND) resolvedOperands.get(1);
                return this.compute(sourceNode, first, second);
            });
    }

    public @NonNull BooleanFieldValue compute(
        @NonNull ValuableFieldNode<?> sourceNode,
        @NonNull OPERAND first,
        @NonNull OPERAND second
    ) {
        // Compares the wrapped values rather than the field value objects, so origins play no part
        // in the result; Objects.equals also treats two null values as equal.
        Boolean equal = Objects.equals(first.value(), second.value());
        return BooleanFieldValue.of(equal, sourceNode.selfOrigin());
    }

}
