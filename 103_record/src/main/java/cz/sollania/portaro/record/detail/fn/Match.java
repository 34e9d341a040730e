/*
 * Returns the value of the first case that evaluates successfully, skipping cases whose evaluation
 * fails as a false case, with an optional default case that must be the last operand. The compact
 * constructor checks where the default case sits. resolveResultDatatype looks only at the value
 * formula of each case to find one common datatype. resolveFunction evaluates the cases in list
 * order through the evaluator.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.datatype.DatatypeUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.EmptyMatchFail;
import cz.sollania.portaro.record.detail.value.FalseCaseEvaluation;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.List;
import java.util.function.Function;
import java.util.stream.IntStream;

import lombok.NonNull;

import org.springframework.util.Assert;

/**
 * Match function that returns result of first {@link WhenCase} with {@link BooleanFieldValue#TRUE} result, or last operand {@link DefaultCase}
 */
@SuppressWarnings("ImmutableEnumChecker")
public record Match<RES extends ScalarFieldValue<RES, VALUE>, VALUE> (
	@NonNull List<Case<RES, VALUE>> operands
) implements NaryOperator<RES> {

	/**
	 * Collects the positions of all DefaultCase operands. For example, [When, When, Default] gives
	 * [2] and passes; [Default, When] gives [0] and fails the last-position check.
	 */
	public Match {
		final List<Integer> defaultIndexes = IntStream.range(0, operands.size())
			.filter(i -> operands.get(i) instanceof DefaultCase<RES, VALUE>)
			.boxed()
			.toList();

		// Assert.state throws IllegalStateException, so an invalid case list cannot be
		// constructed.
		Assert.state(defaultIndexes.size() <= 1, "There must be at most one DefaultCase");
		if (!defaultIndexes.isEmpty())
			Assert.state(
				defaultIndexes.getFirst() == operands.size() - 1,
				"DefaultCase must be the last operand"
			);
	}

	@Override
	@NonNull
	public ScalarDatatype resolveResultDatatype (Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
		// Only the value formulas count here (the operand of a DefaultCase, the second formula of
		// a WhenCase), not the conditions.
		final List<Formula<RES>> caseValues = toCaseValue();
		final List<ScalarDatatype> operandDatatypes = ResolvableFunction.resolveOperandDatatypes(caseValues, operandResultDatatypeResolver);
		// Numeric case values resolve to the most precise number datatype; otherwise all cases
		// must share one datatype, and the class name labels the error.
		return DatatypeUtil.getMostPreciseDatatypeIfNumberOrRequireSingleUniqueDatatype(operandDatatypes, this.getClass().getSimpleName());
	}

	@Override
	@NonNull
	public FormulaEvaluation<RES> resolveFunction (
		@NonNull ValuableFieldNode<?> sourceNode, @NonNull FormulaEvaluator evaluator, @NonNull RecordSpecSet searchedRecordSpecs
	) {
		// Order decides the result, because the first success wins. A FalseCaseEvaluation failure
		// means this case did not apply, so the loop goes on; any other failure ends the match and
		// is returned unchanged.
		for (final Formula<RES> operand : operands) {
			FormulaEvaluation<RES> resolvedOperandValue = evaluator.resolveFormulaValue(operand);
			if (resolvedOperandValue.isSuccess())
				return resolvedOperandValue;

			if (resolvedOperandValue.isFailOf(FalseCaseEvaluation.class))
				continue;

			return resolvedOperandValue;
		}
		// Reached when every case failed as a false case, or when there are no operands.
		return FormulaEvaluation.failure(EmptyMatchFail.of());
	}

	@NonNull
	private List<Formula<RES>> toCaseValue () {
		return this.operands.stream().map(caseOperand -> switch (caseOperand) {
			case DefaultCase<RES, VALUE> v -> v.operand();
			case WhenCase<RES, VALUE> when -> when.second();
		}).toList();
	}

}
