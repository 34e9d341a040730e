/*
 * A failure result for a missing value. It has two ways to say what was missing: a formula
 * operand, or a record datable id. Only the text differs between instances, and equality ignores
 * it.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.view.localization.RecordDatableIdText;

import lombok.NonNull;
import lombok.With;

import org.jspecify.annotations.Nullable;

@With
public record EmptyValueFail(@Override @NonNull Text text) implements EmptyDataFail {


    @NonNull
    public static EmptyValueFail of(@Nullable Formula<?> operand) {
        // A null operand gives the plain native text "No value". Otherwise the message code takes
        // the operand itself as its argument.
        Text text = operand == null ? Texts.ofNative("No value") : Texts.ofMessageCodedWithLocalizedArgs("record.formula.AbsentValueInX0", operand);
        return new EmptyValueFail(text);
    }

    @NonNull
    public static EmptyValueFail of(@NonNull RecordDatableId missingRecordDatableId) {
        // Same message code as the formula overload, but the argument is the text form of the
        // missing datable id.
        return new EmptyValueFail(Texts.ofMessageCodedWithLocalizedArgs("record.formula.AbsentValueInX0", RecordDatableIdText.of(missingRecordDatableId)));
    }

    @Override
    public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        // Returns a copy with wrapped text; this instance is not changed.
        return this.withText(createWrappedText(wrapperNode, nestedNode));
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the text, so fails built by either factory are equal. The constant hash
        // keeps that consistent.
        return o instanceof EmptyValueFail;
    }

    @Override
    public int hashCode() {
        return 13841;
    }

    @Override
    public String toString() {
        return "NoValue";
    }
}
