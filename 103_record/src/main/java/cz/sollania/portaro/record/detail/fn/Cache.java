/*
 * Wraps a formula so that its value is not recomputed unless needed. Evaluation returns an
 * AbsentValueFail for the source node instead of evaluating the operand. The operand is evaluated
 * only when it contains a BackRef anywhere, or when the source node's record spec is already
 * covered by the searched specs. The result datatype is taken from the operand.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.AbsentValueFail;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import jakarta.validation.constraints.NotEmpty;

import java.util.function.Function;

import lombok.NonNull;

public record Cache<RES extends FieldValue<?, ?>>(@NotEmpty @NonNull Formula<RES> operand) implements UnaryFunction<RES> {

	@NonNull
	@Override
	public ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
		return operandResultDatatypeResolver.apply(operand);
	}

	@Override
	@NonNull
	public FormulaEvaluation<RES> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator, @NonNull RecordSpecSet searchedRecordSpecs) {
		if (shouldLoadFromCache(sourceNode, searchedRecordSpecs)) {
			return FormulaEvaluation.failure(AbsentValueFail.of(sourceNode.id()));
		}
		var evaluation = evaluator.resolveFormulaValue(operand);
		return evaluation;
	}

	private boolean shouldLoadFromCache(@NonNull ValuableFieldNode<?> sourceNode, @NonNull RecordSpecSet searchedRecordSpecs) {
		// Both the operand itself and every nested subformula are checked, so a BackRef buried
		// deep inside still forces evaluation.
		final boolean hasBackRefFormula = operand() instanceof BackRef
			|| operand()
				.flatSubformulas()
				.anyMatch(formula -> formula instanceof BackRef);
		if (hasBackRefFormula) {
			return false; // formule se zpětnou referencí se vždy vyhodnocuje
		}
		// Example: with no BackRef and the node's spec not covered, this returns true and
		// resolveFunction fails with AbsentValueFail; once the spec is covered, the operand is
		// evaluated.
		if (searchedRecordSpecs.covers(sourceNode.id().toRecordSpec())) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "Cache(" + operand + ")";
	}

}
