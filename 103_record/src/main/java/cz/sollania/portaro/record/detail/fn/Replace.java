/*
 * Replaces every occurrence of a fixed text pattern in the first string operand with the value of
 * the second operand. Both operands are resolved together, compute does the substitution, and as a
 * MutatingFunction its origin fond is the own fond of the target field type.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.CoreConstants;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.StringFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

public record Replace(
	@NonNull Formula<StringFieldValue> first,
	@NonNull String replacementFormat,
	@NonNull Formula<StringFieldValue> second
) implements BinaryFunction<StringFieldValue>, MutatingFunction<StringFieldValue> {

	@Override
	@NonNull
	public ScalarDatatype resolveResultDatatype (Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
		return CoreConstants.Datatype.TEXT;
	}

	@Override
	@NonNull
	public FormulaEvaluation<StringFieldValue> resolveFunction (
		@NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator, @NonNull RecordSpecSet searchedRecordSpecs
	) {
		return FormulaEvaluations
			.resolveOperands(evaluator, List.of(this.first, this.second))
			.andThenCompute(resolvedOperands -> {
				// The indexes follow the List.of(first, second) order used above.
				final StringFieldValue input = resolvedOperands.get(0);
				final StringFieldValue replacement = resolvedOperands.get(1);
				return compute(sourceNode, input, replacement);
			});
	}

	@NonNull
	public StringFieldValue compute (
		@NonNull ValuableFieldNode<?> sourceNode, @NonNull StringFieldValue input, @NonNull StringFieldValue replacement
	) {
		// Input without the pattern is returned as it is, keeping its own origins; only a changed
		// string gets the own origin of the source node.
		if (!input.value().contains(this.replacementFormat))
			return input;

		// String.replace matches literally, not as a regex, and replaces every occurrence. For
		// example, pattern "{x}" on "a{x}b{x}" with "1" gives "a1b1".
		final String replaced = input.value().replace(this.replacementFormat, replacement.value());
		return StringFieldValue.of(replaced, sourceNode.selfOrigin());
	}

}
