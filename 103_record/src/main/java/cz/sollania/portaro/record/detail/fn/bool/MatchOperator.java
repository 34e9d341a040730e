/*
 * Defines a boolean function that tests a vector of scalar values against one matcher value.
 * resolveFunction evaluates the matcher formula and then the tested-values formula. If either
 * evaluation fails, that failure is returned recast as a boolean evaluation, so compute runs only
 * when both succeed. The result datatype is boolean whatever the operand types are.
 */
package cz.sollania.portaro.record.detail.fn.bool;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluator;
import cz.sollania.portaro.record.detail.fn.NaryFunction;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public interface MatchOperator<TESTED extends ScalarFieldValue<TESTED, VALUE>, VALUE>
        extends NaryFunction<BooleanFieldValue, TESTED> {

    @NonNull Formula<VectorFieldValue<TESTED, VALUE>> testedValues();
    @NonNull Formula<TESTED> matcher();

    @NonNull
    @Override
    default List<? extends Formula<?>> operands() {
        // The operands are listed as tested values then matcher, which is the reverse of the order
        // resolveFunction evaluates them in.
        return List.of(testedValues(), matcher());
    }

    @NonNull
    @Override
    default ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        return CoreConstants.Datatype.BOOLEAN;
    }

    @NonNull
    @Override
    default FormulaEvaluation<BooleanFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator, @NonNull RecordSpecSet searchedRecordSpecs) {
        // The matcher is resolved first, so when both formulas would fail, the matcher's failure
        // is the one returned and the tested values are never evaluated.
        final var matcherEval = evaluator.<TESTED>resolveFormulaValue(matcher());
        if (!matcherEval.isSuccess()) {
            return matcherEval.castedFailed();
        }
        final var testedValuesEval = evaluator.<VectorFieldValue<TESTED, VALUE>>resolveFormulaValue(testedValues());
        if (!testedValuesEval.isSuccess()) {
            return testedValuesEval.castedFailed();
        }
        // Only the list of values inside the vector is passed on, not the vector wrapper.
        final BooleanFieldValue result = compute(testedValuesEval.existingSuccess().values(), matcherEval.existingSuccess());
        return FormulaEvaluation.success(result);
    }

    @NonNull
    BooleanFieldValue compute(@NonNull List<TESTED> testedValues, @NonNull TESTED matcherValue);
}
