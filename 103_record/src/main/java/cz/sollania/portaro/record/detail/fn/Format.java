/*
 * Builds text from a printf-style pattern and a list of operand formulas. resolveFunction
 * evaluates the operands one by one in list order and stops at the first failure, returning it
 * retyped, so later operands are not evaluated. When every operand succeeds, compute unwraps each
 * scalar value and passes them to String.format as positional arguments. The resulting string gets
 * the source node's own origin, and the result datatype is text.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public record Format<OPERAND extends ScalarFieldValue<OPERAND, ?>>(
        @NonNull String format,
        @NonNull List<Formula<OPERAND>> operands
) implements NaryFunction<StringFieldValue, OPERAND>, MutatingFunction<StringFieldValue> {

    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        return CoreConstants.Datatype.TEXT;
    }

    @Override
    public @NonNull FormulaEvaluation<StringFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode,
                                                                        @NonNull FormulaEvaluator evaluator,
                                                                        @NonNull RecordSpecSet searchedRecordSpecs) {

        List<OPERAND> values = new ArrayList<>();

        for (Formula<OPERAND> operand : operands) {
            // Each evaluation holds exactly one of success or failure, as FormulaEvaluation's
            // constructor requires, so exactly one of the two checks below applies.
            FormulaEvaluation<OPERAND> resolvedOperandValue = evaluator.resolveFormulaValue(operand);

            if (resolvedOperandValue.isSuccess()) {
                values.add(resolvedOperandValue.existingSuccess());
            }

            if (resolvedOperandValue.isFailure()) {
                // castedFailed moves the operand's failure over to the StringFieldValue result
                // type.
                return resolvedOperandValue.castedFailed();
            }
        }

        return compute(sourceNode, values);
    }

    public @NonNull FormulaEvaluation<StringFieldValue> compute(@NonNull ValuableFieldNode<?> sourceNode,
                                                                @NonNull List<OPERAND> resolvedOperands) {
        // String.format uses the default locale. "%s-%s" with the values "A" and 5 gives "A-5".
        // Arguments beyond what the pattern uses are ignored. A pattern that needs more arguments
        // than there are operands, or a conversion that does not match a value's type, throws
        // instead of returning a failed evaluation.
        String formatted = String.format(format(), resolvedOperands.stream()
                                                                   .map(ScalarFieldValue::value)
                                                                   .toArray());
        return FormulaEvaluation.success(StringFieldValue.of(formatted, sourceNode.selfOrigin()));
    }

}
