/*
 * Chooses between two formulas of the same result type according to a boolean condition formula.
 * resolveFunction first evaluates the condition through the evaluator and chains the branch choice
 * onto that evaluation with andThen. Only the selected branch is then evaluated, so the other
 * branch's formula is never run for that call. Dependencies and subformulas still cover all three
 * formulas, while the result datatype is derived from the two branches alone.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.datatype.DatatypeUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.link.LookupDefinition;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.BooleanFieldValue;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

/**
 * Based on boolean condition, evaluates either onTrue or onFalse result.
 */
public record Conditional<RES extends ScalarFieldValue<RES,VALUE>,VALUE>(
		@NonNull
		Formula<BooleanFieldValue> condition,
		@NonNull
		Formula<RES> onTrue,
		@NonNull
		Formula<RES> onFalse
) implements ResolvableFunction<RES> {

	@NonNull
	public static <RES extends ScalarFieldValue<RES,VALUE>,VALUE> Conditional<RES,VALUE> create(@NonNull Formula<BooleanFieldValue> condition, @NonNull Formula<RES> onTrue, @NonNull Formula<RES> onFalse) {
		return new Conditional<>(condition, onTrue, onFalse);
	}

	@Override
	public @NonNull Set<LookupDefinition> dependencies() {
		// Unions the lookups of the condition and both branches, including the branch that may not
		// be taken, so every lookup either path might need is declared up front.
		return Stream.of(condition, onTrue, onFalse)
				.map(Formula::dependencies)
				.flatMap(Set::stream)
				.collect(Collectors.toUnmodifiableSet());
	}

	@Override
	public @NonNull Stream<? extends Formula<?>> subformulas() {
		return Stream.of(condition(), onTrue(), onFalse());
	}

	@Override
	public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
		// The condition is left out because its boolean type says nothing about the result. The
		// two branches must share one datatype, unless both are numbers, in which case the more
		// precise one wins.
		List<ScalarDatatype> scalarDatatypes = ResolvableFunction.resolveOperandDatatypes(List.of(onTrue, onFalse), operandResultDatatypeResolver);
		return DatatypeUtil.getMostPreciseDatatypeIfNumberOrRequireSingleUniqueDatatype(scalarDatatypes, this.getClass().getSimpleName());
	}

	@Override
	public @NonNull FormulaEvaluation<RES> resolveFunction(
			@NonNull ValuableFieldNode<?> sourceNode,
			@NonNull FormulaEvaluator evaluator,
			@NonNull RecordSpecSet searchedRecordSpecs
	) {
		return evaluator.resolveFormulaValue(condition)
				.andThen(resolvedCondition -> evaluateResolvedCondition(evaluator, resolvedCondition));
	}

	private @NonNull FormulaEvaluation<RES> evaluateResolvedCondition(@NonNull FormulaEvaluator evaluator, BooleanFieldValue resolvedCondition) {
		Objects.requireNonNull(evaluator, "evaluator is marked non-null but is null");
		// A true value selects onTrue and a false value selects onFalse. No other formula is
		// evaluated here.
		Formula<RES> branchToEvaluate = resolvedCondition.value() ? onTrue : onFalse;
		return evaluator.resolveFormulaValue(branchToEvaluate);
	}

	@Override
	public String toString() {
		return "If(%s ? %s : %s)".formatted(condition, onTrue, onFalse);
	}
}
