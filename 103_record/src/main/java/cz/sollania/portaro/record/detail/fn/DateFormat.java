/*
 * Turns the temporal value produced by an operand formula into text with a DateTimeFormatter
 * pattern. resolveFunction evaluates the operand through the evaluator and passes the value to
 * compute only on success. compute formats the value and gives the string the source node's own
 * origin. A failed operand evaluation is passed on by andThenCompute without calling compute. The
 * result datatype is text whatever the operand's datatype is.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.function.Function;

import lombok.NonNull;

public record DateFormat<OPERAND extends ScalarFieldValue<OPERAND, VALUE>, VALUE extends TemporalAccessor>(
        @NonNull String format,
        @NonNull Formula<OPERAND> operand
) implements UnaryFunction<StringFieldValue>, MutatingFunction<StringFieldValue> {

    @Override
    public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        return CoreConstants.Datatype.TEXT;
    }

    @Override
    public @NonNull FormulaEvaluation<StringFieldValue> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode,
                                                                        @NonNull FormulaEvaluator evaluator,
                                                                        @NonNull RecordSpecSet searchedRecordSpecs) {
        return evaluator.resolveFormulaValue(operand())
                        .andThenCompute(value -> compute(sourceNode, value));
    }

    public @NonNull StringFieldValue compute(@NonNull ValuableFieldNode<?> sourceNode,
                                             @NonNull OPERAND operandValue) {
        // The pattern is parsed again on every call. An invalid pattern, or a temporal value that
        // lacks a field the pattern asks for, makes DateTimeFormatter throw instead of returning a
        // failed evaluation.
        String formatted = DateTimeFormatter.ofPattern(format).format(operandValue.value());
        // The origin comes from the node being computed, not from the operand value.
        return StringFieldValue.of(formatted, sourceNode.selfOrigin());
    }
}
