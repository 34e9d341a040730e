/*
 * Tests whether an operand has no data and returns a boolean. resolveFunction evaluates the
 * operand once and inspects the outcome. An empty-data failure becomes true, a successful value
 * becomes false, and any other failure is passed on unchanged.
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
import cz.sollania.portaro.record.detail.value.EmptyDataFail;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.function.Function;

import lombok.NonNull;

public record Absent<
    OPERAND extends ScalarFieldValue<OPERAND, ?>
>(
    @NonNull Formula<OPERAND> operand
) implements UnaryFunction<BooleanFieldValue>, MutatingFunction<BooleanFieldValue> {

    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // The result is boolean whatever the operand's type.
        return CoreConstants.Datatype.BOOLEAN;
    }

    @Override
    public @NonNull FormulaEvaluation<BooleanFieldValue> resolveFunction(
        @NonNull ValuableFieldNode<?> sourceNode,
        @NonNull FormulaEvaluator evaluator,
        @NonNull RecordSpecSet searchedRecordSpecs
    ) {
        FormulaEvaluation<OPERAND> operandEval = evaluator.resolveFormulaValue(operand);
        // Only a failure of the empty-data kind counts as absence; a failure of any other kind
        // says nothing certain about presence, so it is not turned into true.
        if (isSearchedButDefinitellyAbsent(operandEval)) {
            return FormulaEvaluation.success(BooleanFieldValue.ofTrue(sourceNode.selfOrigin()));
        } else {
            // The operand's value itself is ignored: any success means the data is present, which
            // gives false tagged with the source node's origin.
            return operandEval.andThenCompute(value -> BooleanFieldValue.ofFalse(sourceNode.selfOrigin()));
        }
    }

    private static <OPERAND extends ScalarFieldValue<OPERAND, ?>> boolean isSearchedButDefinitellyAbsent(FormulaEvaluation<OPERAND> operandEval) {
        return operandEval.isFailOf(EmptyDataFail.class);
    }

}
