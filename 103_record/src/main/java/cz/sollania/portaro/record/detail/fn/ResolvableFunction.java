/*
 * Defines a formula node whose value is computed from its subformulas, with separate hooks for the
 * result datatype, the origin fonds and the evaluated value. The datatype and fond hooks receive a
 * resolver callback for subformulas, so the caller walks the formula tree and the function only
 * combines what the callback returns. The two static helpers apply such a callback to every
 * operand. They tolerate operands whose resolution loops back on itself and fail only when no
 * operand yields a usable result.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.datatype.ScalarDatatype;
import cz.sollania.portaro.record.detail.FieldMetadataResolvingInfiniteLoopException;
import cz.sollania.portaro.record.detail.FieldValueDatatypeResolvingInfiniteLoopOfAllOperandsException;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.detail.value.FieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.load.ValuableFieldNode;

import jakarta.validation.constraints.NotEmpty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.springframework.util.Assert;

public non-sealed interface ResolvableFunction<RES extends FieldValue<?, ?>> extends Formula<RES> {


    /**
     * Get function datatype.
     */
    @NonNull
    ScalarDatatype resolveResultDatatype(Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver);

    // By default the origin fonds are the union of the fonds of all direct subformulas. The field
    // type argument is not used here, so an implementation that needs it must override this
    // method.
    @NonNull
    default Set<Fond> resolveOriginFonds(EditableFieldType<?> fieldType,
                                              Function<Formula<?>, @NonNull Set<Fond>> subformulasOriginFondsResolver) {
        return resolveSubformulasOriginFonds(subformulas().collect(Collectors.toSet()), subformulasOriginFondsResolver);
    }

    // Evaluates this function for the given source node; operand values come through the
    // evaluator, and the returned evaluation carries either a value or a failure.
    @NonNull
    FormulaEvaluation<RES> resolveFunction(@NonNull ValuableFieldNode<?> sourceNode,
                                           @NonNull FormulaEvaluator evaluator,
                                           @NonNull RecordSpecSet searchedRecordSpecs);


    // Returns operand datatypes in operand order but skips operands whose resolution hit an
    // infinite loop, so the list can be shorter than the operands. For example, three operands
    // where the second loops give a two-element list.
    @NonNull
    static <RES extends FieldValue<?, ?>>
    List<ScalarDatatype> resolveOperandDatatypes(
            @NotEmpty @NonNull List<Formula<RES>> operands,
            Function<Formula<?>, @NonNull ScalarDatatype> operandResultDatatypeResolver
    ) {
        final List<ScalarDatatype> resolvedDatatypes = new ArrayList<>(operands.size());

        // Loop exceptions are kept per operand so that all of them can be reported together if no
        // operand resolves.
        final Map<Formula<?>, FieldMetadataResolvingInfiniteLoopException> infiniteLoops = new HashMap<>(operands.size());

        for (final Formula<?> operand : operands) {
            try {
                final ScalarDatatype resolvedDatatype = operandResultDatatypeResolver.apply(operand);
                resolvedDatatypes.add(resolvedDatatype);

            } catch (final FieldMetadataResolvingInfiniteLoopException e) {
                // there is a hope this operand will be OK
                infiniteLoops.put(operand, e);
            }
        }

        // The loop exception is thrown only when every operand looped; with an empty operand list
        // both collections are empty and the assertion throws instead.
        if (resolvedDatatypes.isEmpty()) {
            Assert.notEmpty(infiniteLoops, "This should never happen - there should be at least one operand");
            throw new FieldValueDatatypeResolvingInfiniteLoopOfAllOperandsException(infiniteLoops);
        }

        return resolvedDatatypes;
    }

    // Uses the same tolerant strategy as the datatype helper, but merges the fond sets into one
    // set, so a fond reached through several subformulas appears once.
    @NonNull
    static Set<Fond> resolveSubformulasOriginFonds(
            @NotEmpty @NonNull Set<? extends Formula<?>> subformulas,
            Function<Formula<?>, @NonNull Set<Fond>> subformulasOriginFondsResolver
    ) {
        final Set<Fond> resolvedFonds = new HashSet<>(subformulas.size());

        final Map<Formula<?>, FieldMetadataResolvingInfiniteLoopException> infiniteLoops = new HashMap<>();

        for (final Formula<?> subformula : subformulas) {
            try {
                final Set<Fond> resolvedDatatype = subformulasOriginFondsResolver.apply(subformula);
                resolvedFonds.addAll(resolvedDatatype);

            } catch (final FieldMetadataResolvingInfiniteLoopException e) {
                // there is a hope this subformula will be OK
                infiniteLoops.put(subformula, e);
            }
        }

        // Emptiness is checked on the merged set, so subformulas that resolve to empty sets count
        // like looped ones; if nothing looped, the assertion throws rather than the loop
        // exception.
        if (resolvedFonds.isEmpty()) {
            Assert.notEmpty(infiniteLoops, "This should never happen - there should be at least one operand");
            throw new FieldValueDatatypeResolvingInfiniteLoopOfAllOperandsException(infiniteLoops);
        }

        return resolvedFonds;
    }


}
