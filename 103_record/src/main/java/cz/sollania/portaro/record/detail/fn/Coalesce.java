package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.datatype.DatatypeUtil;
import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.AbsentDataFail;
import cz.sollania.portaro.record.detail.value.EmptyDataFail;
import cz.sollania.portaro.record.detail.value.FailedResult;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.NonAbsentDataFail;
import cz.sollania.portaro.record.detail.value.UnsatisfiedCoalesceFail;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import lombok.NonNull;

/**
 * Variable-arity operator which evaluates operands in order and returns the first evaluated operand which has non-empty result.
 * In a case all results are empty, this function results in {@link UnsatisfiedCoalesceFail}
 * <p>
 * @param operands              Values to evaluate in order
 * @param fetchType             How the operands should be fetched on function evaluation
 */
public record Coalesce<OP_AND_RES extends FieldValue<?, ?>>(
		@NotEmpty
		@NonNull
		List<Formula<OP_AND_RES>> operands,
		@NonNull
		FetchType fetchType
) implements NaryOperator<OP_AND_RES> {
	
	
	/**
	 * Creates {@link FetchType#LAZY} instance.
	 */
	@SafeVarargs
	public static <RES extends FieldValue<?, ?>> Coalesce<RES> createLazy(@NonNull Formula<RES> primary, @NonNull Formula<RES> secondary, @NonNull Formula<RES>... others) {
		return Coalesce.create(primary, secondary, others, FetchType.LAZY);
	}
	/**
	 * Creates {@link FetchType#EAGER} instance.
	 */
	@SafeVarargs
	public static <RES extends FieldValue<?, ?>> Coalesce<RES> createEager(@NonNull Formula<RES> primary, @NonNull Formula<RES> secondary, @NonNull Formula<RES>... others) {
		return Coalesce.create(primary, secondary, others, FetchType.EAGER);
	}
	
	@NonNull
	private static <RES extends FieldValue<?, ?>> Coalesce<RES> create(@NonNull Formula<RES> primary, @NonNull Formula<RES> secondary, @NonNull Formula<RES>[] others, FetchType fetchType) {
		// Sized for the two required operands plus the varargs. For example, primary, secondary
		// and one other give capacity 3. The factories therefore guarantee at least two operands,
		// which keeps the non-empty constraint on operands.
		List<Formula<RES>> operands = new ArrayList<>(2 + others.length);
		operands.add(primary);
		operands.add(secondary);
		operands.addAll(Arrays.asList(others));
		return new Coalesce<>(operands, fetchType);
	}

	@Override
	public @NonNull ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver) {
		List<ScalarDatatype> operandDatatypes = ResolvableFunction.resolveOperandDatatypes(operands, operandResultDatatypeResolver);
		// Any operand may become the result, so all their datatypes must agree. Number types are
		// the exception and resolve to the most precise one. The simple class name appears in any
		// mismatch message.
		return DatatypeUtil.getMostPreciseDatatypeIfNumberOrRequireSingleUniqueDatatype(operandDatatypes, this.getClass().getSimpleName());
	}

	@Override
	public @NonNull FormulaEvaluation<OP_AND_RES> resolveFunction(
			@NonNull ValuableFieldNode<?> sourceNode,
			@NonNull FormulaEvaluator evaluator,
			@NonNull RecordSpecSet searchedRecordSpecs
	) {
		// Only empty operand results are collected, keyed by the operand, so the final failure can
		// report why each operand was skipped. A duplicate operand formula keeps only its last
		// fail.
		Map<Formula<?>, EmptyDataFail> failedOperandResults = new HashMap<>(operands.size());
		for (Formula<OP_AND_RES> operand : operands) {
			FormulaEvaluation<OP_AND_RES> resolvedOperandValue = evaluator.resolveFormulaValue(operand);
			// The first success wins. Operands after it are not evaluated in this loop.
			if (resolvedOperandValue.isSuccess()) {
				return resolvedOperandValue;
			} else {
				// A failed evaluation is expected to carry a fail here; requireNonNull makes a
				// missing one throw instead of matching no case.
				FailedResult result = resolvedOperandValue.existingFail();
				switch (Objects.requireNonNull(result)) {
					// Only an empty result lets evaluation move on to the next operand.
					case EmptyDataFail emptyDataFail:
						failedOperandResults.put(operand, emptyDataFail);
						break;
					// Any other fail stops the whole coalesce at once and is returned as it is, so
					// later operands are never tried even if they would succeed.
					case NonAbsentDataFail nonAbsentDataFail:
						return resolvedOperandValue;
					case AbsentDataFail absentDataFail:
						return resolvedOperandValue;
				}
			}
		}
		// Reached only when every operand ended as an empty result. The map then holds one entry
		// per distinct operand, in no defined order.
		return FormulaEvaluation.failure(UnsatisfiedCoalesceFail.of(failedOperandResults));
	}

	@Override
	public String toString() {
		return "Coalesce(%s)".formatted(StringUtil.listToString(operands, ", "));
	}
	
	/**
	 * Mode of operands evaluation
	 */
	public enum FetchType {
		/**
		 * Operand is evaluated only when prior operands are "empty"
		 */
		LAZY,
		
		/**
		 * All operands are evaluated in advance - even when the result is already found before
		 */
		EAGER
	}
	
}
