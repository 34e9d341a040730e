/*
 * Shared evaluation for boolean operators that combine a list of boolean operands. The default
 * resolveFunction resolves all operands through the shared helper. It hands the list of resolved
 * values to compute, which each implementation supplies. A failure from resolving the operands is
 * passed on without compute running.
 */
package cz.sollania.portaro.record.detail.fn.bool;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluations;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluator;
import cz.sollania.portaro.record.detail.fn.NaryOperator;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import jakarta.validation.constraints.NotEmpty;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public interface JunctionOperator extends NaryOperator<BooleanFieldValue> {

    @Override
    @NotEmpty @NonNull List<? extends Formula<BooleanFieldValue>> operands();

    @Override
    default @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // Every junction yields a boolean whatever its operands.
        return CoreConstants.Datatype.BOOLEAN;
    }

    @Override
    default @NonNull FormulaEvaluation<BooleanFieldValue> resolveFunction(
        @NonNull ValuableFieldNode<?> sourceNode,
        @NonNull FormulaEvaluator evaluator,
        @NonNull RecordSpecSet searchedRecordSpecs
    ) {
        return FormulaEvaluations.resolveOperands(evaluator, operands())
            .andThenCompute(this::compute);
    }

    /**
     * Receives the resolved operand values in the same order as operands() and reduces them to a
     * single boolean.
     */
    @NonNull BooleanFieldValue compute(@NonNull List<BooleanFieldValue> resolvedOperands);

}
