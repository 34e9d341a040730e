/*
 * Holds what conversion yields for one field: an optional formula evaluation of its scalar value
 * and an optional link to a record with its fond. Either part may be null, and the factories set
 * the combination: value only, value with link, or link only. Overloads that take a plain value
 * holder wrap it in a successful evaluation first.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.fn.FormulaEvaluation;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

public record FieldPayload<VH extends ScalarFieldValue<VH, ?>>(
    @Nullable FormulaEvaluation<VH> valueEvaluation,
    @Nullable RecordIdFondPair recordLink
) {

    public static <VH extends ScalarFieldValue<VH, ?>> FieldPayload<VH> of(
        @Nullable FormulaEvaluation<VH> valueEval
    ) {
        // Value only, with recordLink null.
        return new FieldPayload<>(valueEval, null);
    }

    public static <VH extends ScalarFieldValue<VH, VALUE>, VALUE> FieldPayload<VH> of(@Nullable VH valueHolder) {
        // Wraps the holder in a successful evaluation and delegates to the evaluation overload, so
        // the link is null.
        return of(FormulaEvaluation.success(valueHolder));
    }


    public static <VH extends ScalarFieldValue<VH, ?>> FieldPayload<VH> of(
        @Nullable FormulaEvaluation<VH> valueEval,
        @Nullable RecordIdFondPair recordLink
    ) {
        return new FieldPayload<>(valueEval, recordLink);
    }

    public static <VH extends ScalarFieldValue<VH, ?>> FieldPayload<VH> of(
        @Nullable VH valueHolder,
        @Nullable RecordIdFondPair recordLink
    ) {
        // Same wrapping as the single-argument holder overload, but the link is kept.
        return of(FormulaEvaluation.success(valueHolder), recordLink);
    }

    public static <VH extends ScalarFieldValue<VH, ?>> FieldPayload<VH> ofLinkOnly(
        @Nullable RecordIdFondPair recordLink
    ) {
        // valueEvaluation is null here, not an evaluation of an empty value, so readers must check
        // for null.
        return new FieldPayload<>(null, recordLink);
    }

    public static <VH extends ScalarFieldValue<VH, ?>> FieldPayload<VH> ofMissingLink(
        @Nullable VH valueHolder
    ) {
        // Gives the same components as of(valueHolder): a successful evaluation and a null link.
        return new FieldPayload<>(FormulaEvaluation.success(valueHolder), null);
    }


    /**
     * Is equal per {@code recordLink} and {@code valueEvaluation}.
     *
     * @param o Object to compare
     * @return Whether objects are equal per {@code recordLink} and {@code valueEvaluation}
     */
    @Override
    public boolean equals(Object o) {
        return ObjectUtil.equals(this, o, FieldPayload.class, FieldPayload::recordLink, FieldPayload::valueEvaluation);
    }

    @Override
    public int hashCode() {
        // Hashes the same two components that equals compares, with null counting as 0. For
        // example, a link hash of 5 and a null evaluation give 31 * 5 + 0 = 155.
        int result = Objects.hashCode(recordLink());
        result = 31 * result + Objects.hashCode(valueEvaluation());
        return result;
    }
}
