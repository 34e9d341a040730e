/*
 * Case branch that carries one operand formula and only evaluates it, adding no computation of its
 * own. Its result datatype is whatever the resolver reports for that operand, so the branch's type
 * follows the operand's type.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.function.Function;

import lombok.NonNull;

public record DefaultCase<RES extends ScalarFieldValue<RES, VALUE>, VALUE>(
        @NonNull Formula<RES> operand
) implements Case<RES, VALUE>, UnaryFunction<RES> {
    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        return operandResultDatatypeResolver.apply(operand);
    }

    @Override
    public @NonNull FormulaEvaluation<RES> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode,
                                                           @NonNull FormulaEvaluator evaluator,
                                                           @NonNull RecordSpecSet searchedRecordSpecs) {
        // sourceNode and searchedRecordSpecs are not used here. The evaluator's result, success or
        // failure, is returned as it is.
        return evaluator.resolveFormulaValue(operand());
    }

}
