/*
 * Sorts a list of operand evaluations into successes, absent-data failures and other failures,
 * then either combines the successes or collapses the failures into one failed evaluation.
 * resolveOperands evaluates each operand through a FormulaEvaluator and passes the results to
 * extract, which fills the buckets in input order. andThenCompute, andThenEvaluate and
 * toVectorOrMostCriticalMultiFailEval use the successes only when neither failure bucket has
 * entries. Otherwise they return the most critical failure, and a non-absent failure outranks
 * absent-data failures.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.value.AbsentDataFail;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.detail.value.MultiAbsentDataFail;
import cz.sollania.portaro.record.detail.value.MultiNonAbsentFailFail;
import cz.sollania.portaro.record.detail.value.NonAbsentDataFail;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.detail.value.VectorFieldValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import lombok.NonNull;

import org.springframework.util.Assert;

@SuppressWarnings("LombokGetterMayBeUsed")
public record FormulaEvaluations<SUCCESS extends ScalarFieldValue<SUCCESS, VALUE>, VALUE>
    (@NonNull List<FormulaEvaluation<SUCCESS>> successEvals, @NonNull List<FormulaEvaluation<SUCCESS>> absentFailEvals, @NonNull List<FormulaEvaluation<SUCCESS>> nonAbsentFailEvals) {

    public static <SUCCESS extends ScalarFieldValue<SUCCESS, VALUE>, VALUE> FormulaEvaluations<SUCCESS, VALUE> resolveOperands(@NonNull FormulaEvaluator evaluator, @NonNull List<? extends Formula<SUCCESS>> operands) {
        // Operands are resolved in list order, so every bucket keeps the order of the operands.
        List<FormulaEvaluation<SUCCESS>> evals = ListUtil.convertStrict(operands, evaluator::resolveFormulaValue);
        return extract(evals);
    }

    public static <SUCCESS extends ScalarFieldValue<SUCCESS, VALUE>, VALUE> FormulaEvaluations<SUCCESS, VALUE> extract(@NonNull List<FormulaEvaluation<SUCCESS>> evals) {
        // Each bucket starts as an immutable empty list and is swapped for an ArrayList on its
        // first add. After that add it is never empty again, so the swap happens at most once per
        // bucket, and unused buckets allocate nothing.
        List<FormulaEvaluation<SUCCESS>> nonAbsentFails = List.of();
        List<FormulaEvaluation<SUCCESS>> absentFails = List.of();
        List<FormulaEvaluation<SUCCESS>> successes = List.of();
        for (FormulaEvaluation<SUCCESS> eval : evals) {
            if (eval.isSuccess()) {
                if (successes.isEmpty())
                    successes = new ArrayList<>(evals.size());
                successes.add(eval);
            } else {
                // not computable
                if (eval.isFailOf(AbsentDataFail.class)) {
                    if (absentFails.isEmpty())
                        absentFails = new ArrayList<>(evals.size());
                    absentFails.add(eval);
                } else {
                    if (nonAbsentFails.isEmpty())
                        nonAbsentFails = new ArrayList<>(evals.size());
                    nonAbsentFails.add(eval);
                }
            }
        }
        return new FormulaEvaluations<>(successes, absentFails, nonAbsentFails);
    }

    public boolean hasNonAbsentFails() {
        return !this.nonAbsentFailEvals.isEmpty();
    }

    public boolean hasAbsentFails() {
        return !this.absentFailEvals.isEmpty();
    }

    public boolean hasFail() {
        return hasNonAbsentFails() || hasAbsentFails();
    }

    public FormulaEvaluation<VectorFieldValue<SUCCESS, VALUE>> toVectorOrMostCriticalMultiFailEval() {
        if (hasFail())
            return toMostCriticalMultiFailEval();

        // streamAtomics splits each success into its atomic values, and these are joined in
        // operand order. For example, successes holding [a] and [b, c] give one vector of a, b, c.
        List<SUCCESS> linkingRecordsValues =
                successEvals.stream()
                        .flatMap(successEval -> {
                            FieldValue<SUCCESS, VALUE> maybeScalar = successEval.existingSuccess();
                            return maybeScalar.streamAtomics();
                        })
                        .toList();
        return FormulaEvaluation.success(VectorFieldValue.of(linkingRecordsValues));
    }

    public <NEW_SUCCESS extends FieldValue<?,?>> FormulaEvaluation<NEW_SUCCESS> toMostCriticalMultiFailEval() {
        // Non-absent failures are checked first, so when both kinds exist the absent-data failures
        // are left out of the result.
        if (hasNonAbsentFails()) {
            return toNonAbsentDataMultiFailEval();
        }
        if (hasAbsentFails()) {
            return toAbsentDataMultiFailEval();
        }

        // Reached only when the instance has no failures at all.
        throw new IllegalStateException("Cannot call toMostCriticalMultiFail - there is no fail");
    }

    /** Musi platit hasNonAbsentFails() */
    public <NEW_SUCCESS extends FieldValue<?,?>> FormulaEvaluation<NEW_SUCCESS> toNonAbsentDataMultiFailEval() {
        Assert.state(hasNonAbsentFails(), "Cannot call toNonAbsentDataMultiFailEval - there is no NonAbsent fail");

        // A single failure is passed on as it is, recast to the caller's success type, instead of
        // being wrapped in a multi-fail.
        if (nonAbsentFailEvals.size() == 1) {
            return nonAbsentFailEvals.getFirst().castedFailed();
        }
        // Two or more failures are each read as a NonAbsentDataFail and merged into one
        // MultiNonAbsentFailFail.
        List<NonAbsentDataFail> failedResults = ListUtil.convertStrict(nonAbsentFailEvals, failedEval -> failedEval.existingFailOf(NonAbsentDataFail.class));
        return FormulaEvaluation.failure(MultiNonAbsentFailFail.of(failedResults));
    }

    /** Musi platit hasAbsentFails() */
    public <NEW_SUCCESS extends FieldValue<?,?>> FormulaEvaluation<NEW_SUCCESS> toAbsentDataMultiFailEval() {
        Assert.state(hasAbsentFails(), "Cannot call toAbsentDataMultiFail - there is no absent fail");

        if (absentFailEvals.size() == 1) {
            return absentFailEvals.getFirst().castedFailed();
        }
        // This works the same way as the non-absent case, merging the failures into one
        // MultiAbsentDataFail.
        List<AbsentDataFail> failedResults = ListUtil.convertStrict(absentFailEvals, failedEval -> failedEval.existingFailOf(AbsentDataFail.class));
        return FormulaEvaluation.failure(MultiAbsentDataFail.of(failedResults));
    }

    /**
     * Pokud platí hasFail, tak lze volat pouze recovery metody toAbsentDataMultiFail() nebo toMostCriticalMultiFail()
     */
    public <NEW_SUCCESS extends FieldValue<?,?>> FormulaEvaluation<NEW_SUCCESS> andThenCompute(Function<List<SUCCESS>, NEW_SUCCESS> computer) {
        if (hasFail())
            return toMostCriticalMultiFailEval();
        // Reached only with no failures, so every operand has a success value, listed in operand
        // order. The computer's result is always wrapped as a success.
        List<@NonNull SUCCESS> successes = ListUtil.convertStrict(successEvals, FormulaEvaluation::existingSuccess);
        return FormulaEvaluation.success(computer.apply(successes));
    }

    /**
     * Pokud platí hasFail, tak lze volat pouze recovery metody toAbsentDataMultiFail() nebo toMostCriticalMultiFailEval()
     */
    public <NEW_SUCCESS extends FieldValue<?,?>> FormulaEvaluation<NEW_SUCCESS> andThenEvaluate(Function<List<SUCCESS>, FormulaEvaluation<NEW_SUCCESS>> computer) {
        if (hasFail())
            return toMostCriticalMultiFailEval();
        // Here the computer returns an evaluation itself, so it may produce a failure too.
        List<@NonNull SUCCESS> successes = ListUtil.convertStrict(successEvals, FormulaEvaluation::existingSuccess);
        return computer.apply(successes);
    }

}
