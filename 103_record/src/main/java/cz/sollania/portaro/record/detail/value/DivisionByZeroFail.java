/*
 * A failure result for a division by zero. Its localized text takes the divider formula as the
 * message argument. Every instance is equal to every other, whatever its text.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.fn.Formula;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import lombok.NonNull;
import lombok.With;

@With
public record DivisionByZeroFail(@NonNull Text text) implements ArithmeticFail {

    @NonNull
    public static FailedResult of(@NonNull Formula<NumberFieldValue> dividerFormula) {
        Text text = Texts.ofMessageCodedWithLocalizedArgs("record.formula.DivisionByZeroDividerX0", dividerFormula);
        return new DivisionByZeroFail(text);
    }

    @Override
    public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        // Returns a copy with new text via the Lombok wither and leaves this record unchanged.
        return this.withText(createWrappedText(wrapperNode, nestedNode));
    }


    @Override
    public boolean equals(Object o) {
        // Equality ignores the text, so a wrapped copy still equals the original fail. The
        // constant hash keeps hashCode consistent with that.
        return o instanceof DivisionByZeroFail;
    }

    @Override
    public int hashCode() {
        return 3518831;
    }

    @Override
    public String toString() {
        return "DivisionByZero";
    }
}
