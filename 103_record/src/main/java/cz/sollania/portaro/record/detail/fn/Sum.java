/*
 * Adds up the numbers from one or more formulas, each of which may yield a vector of numbers, into
 * a single number attributed to the source node. Evaluation first resolves every operand and
 * returns the first failure in operand order. Otherwise it flattens all vectors into one list and
 * sums that list. The result datatype is the most precise of the operand datatypes.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.DatatypeUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import jakarta.validation.constraints.NotEmpty;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public record Sum(@NotEmpty @NonNull List<Formula<VectorFieldValue<NumberFieldValue, BigDecimal>>> operands)
        implements NaryFunction<NumberFieldValue, VectorFieldValue<NumberFieldValue, BigDecimal>>, MutatingFunction<NumberFieldValue> {

    @Override
    @NonNull
    public ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        // Unlike the tolerant operand helper in ResolvableFunction, no loop exception is caught
        // here.
        final List<ScalarDatatype> operandDatatypes = ListUtil.convertStrict(this.operands, operandResultDatatypeResolver::apply);
        // A sum must keep the finest precision of any addend, so the most precise operand datatype
        // decides.
        return DatatypeUtil.getMostPreciseDatatype(operandDatatypes);
    }

    @Override
    @NonNull
    public FormulaEvaluation<NumberFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode,
                                                               @NonNull FormulaEvaluator evaluator,
                                                               @NonNull RecordSpecSet searchedRecordSpecs) {
        // Every operand is evaluated before any failure is checked.
        final List<FormulaEvaluation<VectorFieldValue<NumberFieldValue, BigDecimal>>> evals =
                ListUtil.convertStrict(this.operands, evaluator::resolveFormulaValue);

        // The first failed operand in list order decides the result, and later failures are not
        // reported.
        for (final FormulaEvaluation<VectorFieldValue<NumberFieldValue, BigDecimal>> eval : evals) {
            if (!eval.isSuccess()) {
                return eval.castedFailed();
            }
        }

        // all operands are a success, extract and concat all subvectors
        final List<NumberFieldValue> resolvedOperandScalars = evals.stream()
                .flatMap(vectorFieldValueFormulaEvaluation -> vectorFieldValueFormulaEvaluation.existingSuccess()
                        .streamAtomics()
                ).toList();

        // finally run scalar calculation
        return compute(sourceNode, resolvedOperandScalars);
    }

    @NonNull
    public FormulaEvaluation<NumberFieldValue> compute(final @NonNull ValuableFieldNode<?> sourceNode,
                                                       final @NotEmpty @NonNull List<NumberFieldValue> operandVector) {
        // Starting from zero makes an empty list sum to 0. For example, vectors [1, 2] and [3.5]
        // flatten to [1, 2, 3.5] and sum to 6.5.
        BigDecimal value = BigDecimal.ZERO;
        for (final NumberFieldValue operandValue : operandVector) {
            value = value.add(operandValue.value());
        }
        return FormulaEvaluation.success(NumberFieldValue.of(value, sourceNode.selfOrigin()));
    }

    @Override
    public String toString() {
        // Lists the operands separated by commas, e.g. Sum(a, b).
        return "Sum(" + StringUtil.listToString(this.operands, ", ") + ")";
    }
}
