/*
 * Multiplies all numeric operands into one number whose origins are the union of the origins of
 * every operand. Operand resolution and the non-number check come from the inherited
 * NumericNaryOperator.resolveFunction; the result datatype uses the sum-precision rule rather than
 * the single most precise datatype.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.DatatypeUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.value.NumberFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import jakarta.validation.constraints.NotEmpty;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public record Multiplication (@NotEmpty @NonNull List<Formula<NumberFieldValue>> operands) implements NumericNaryOperator {

    @Override
    @NonNull
    public ScalarDatatype resolveResultDatatype (Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
        final List<ScalarDatatype> operandDatatypes = ListUtil.convertStrict(operands, operandResultDatatypeResolver::apply);
        return DatatypeUtil.getSumPrecisionDatatype(operandDatatypes);
    }

    @Override
    @NonNull
    public FormulaEvaluation<NumberFieldValue> compute(@NonNull ValuableFieldNode<?> sourceNode, @NonNull @NotEmpty List<NumberFieldValue> operandVector) {
        // Starts from ONE, the identity for multiplication, so an empty vector would give 1 with
        // no origins. Example: [2, 1.5, 3] gives 1×2=2, then 2×1.5=3.0, then 3.0×3=9.0, because
        // BigDecimal adds the scales of its factors.
        BigDecimal value = BigDecimal.ONE;
        // A set, so an origin shared by several operands appears only once.
        final HashSet<RecordIdFondPair> origins = new HashSet<>();

        for(NumberFieldValue operandValue : operandVector){
            value = value.multiply(operandValue.value());
            origins.addAll(operandValue.origins());
        }

        NumberFieldValue field = NumberFieldValue.of(value, origins);
        return FormulaEvaluation.success(field);
    }

    @Override
    public String toString () {
        return "Multiply(" + StringUtil.listToString(operands, ", ") + ")";
    }
}
