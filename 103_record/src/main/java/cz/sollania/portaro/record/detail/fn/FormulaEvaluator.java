/*
 * Declares how formulas and linked field groups are evaluated into FormulaEvaluation results.
 * FormulaEvaluations.resolveOperands calls resolveFormulaValue once for each operand.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;
import cz.sollania.portaro.record.load.Fieldgroup;

import lombok.NonNull;

public interface FormulaEvaluator {

    @NonNull
    <T extends FieldValue<?, ?>> FormulaEvaluation<T> resolveFormulaValue(@NonNull Formula<T> formula);

    /**
     * Gives one evaluation whose success is a vector of the linked field group's scalar values.
     */
    @NonNull
    <LINKED_VH extends ScalarFieldValue<LINKED_VH, LINKED_VALUE>, LINKED_VALUE> FormulaEvaluation<VectorFieldValue<LINKED_VH, LINKED_VALUE>>
    resolveLinkedNodeValue(@NonNull Fieldgroup<LINKED_VH, LINKED_VALUE> fieldgroup);

}
