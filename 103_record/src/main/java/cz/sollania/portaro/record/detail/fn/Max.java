/*
 * Returns the largest of its numeric operands. The inherited NumericNaryOperator.resolveFunction
 * evaluates the operands and rejects non-numbers before compute runs, and the result datatype is
 * the most precise one among the operands.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.DatatypeUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import jakarta.validation.constraints.NotEmpty;

import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public record Max (@NotEmpty @NonNull List<Formula<NumberFieldValue>> operands) implements NumericNaryOperator {

    @Override
    @NonNull
    public ScalarDatatype resolveResultDatatype (Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        List<ScalarDatatype> operandDatatypes = ListUtil.convertStrict(operands, operandResultDatatypeResolver::apply);
        return DatatypeUtil.getMostPreciseDatatype(operandDatatypes);
    }

    @Override
    @NonNull
    public FormulaEvaluation<NumberFieldValue> compute (@NonNull ValuableFieldNode<?> sourceNode, @NonNull @NotEmpty List<NumberFieldValue> operandVector) {
        // Explicit guard with a clear message; without it, orElseThrow below would throw
        // NoSuchElementException.
        if(operandVector.isEmpty()) throw new IllegalArgumentException("Cannot compute max of empty list");

        // Compares by BigDecimal natural order, so 2.0 and 2.00 count as equal. The winning field
        // value is returned as it is, with only its own origins, whereas Multiplication merges the
        // origins of all operands.
        NumberFieldValue maxField = operandVector.stream().max(Comparator.comparing(NumberFieldValue::value)).orElseThrow();
        return FormulaEvaluation.success(maxField);
    }

    @Override
    public String toString () {
        return "Max(%s)".formatted(StringUtil.listToString(operands, ", "));
    }

}
