/*
 * One branch of a conditional: if the boolean formula first evaluates to true, the result is the
 * value of second, otherwise a false-case failure. resolveFunction resolves the condition first.
 * second is evaluated only after the condition has resolved, and only when it is true.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.FalseCaseEvaluation;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.function.Function;

import lombok.NonNull;

public record WhenCase<
    RES extends ScalarFieldValue<RES, VALUE>,
    VALUE>(
    @NonNull Formula<BooleanFieldValue> first,
    @NonNull Formula<RES> second
) implements BinaryFunction<RES>, Case<RES, VALUE> {

    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // The result type comes from second because that is the only formula whose value is ever
        // returned.
        return operandResultDatatypeResolver.apply(second);
    }

    @Override
    public @NonNull FormulaEvaluation<RES> resolveFunction(
        @NonNull ValuableFieldNode<?> sourceNode,
        @NonNull FormulaEvaluator evaluator,
        @NonNull RecordSpecSet searchedRecordSpecs
    ) {
        return evaluator.resolveFormulaValue(first())
            .andThen(resolvedCondition -> evaluateResolvedCondition(
                evaluator,
                resolvedCondition
            ));
    }

    private @NonNull FormulaEvaluation<RES> evaluateResolvedCondition(@NonNull FormulaEvaluator evaluator, BooleanFieldValue resolvedCondition) {
        if (resolvedCondition.value()) {
            return evaluator.resolveFormulaValue(second());
        }
        // A false condition yields a failure of its own kind, not a value, so this branch produces
        // no RES result.
        return FormulaEvaluation.failure(FalseCaseEvaluation.of());
    }

}
