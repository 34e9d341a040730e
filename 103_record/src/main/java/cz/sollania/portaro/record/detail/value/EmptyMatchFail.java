/*
 * A failure result for a case match that yielded nothing: either no cases exist, or every case
 * failed and no default exists. Its text is a fixed native message, not one looked up by a message
 * code.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import lombok.NonNull;
import lombok.With;

@With
public record EmptyMatchFail(@NonNull Text text) implements NonAbsentDataFail {

    @NonNull
    public static EmptyMatchFail of() {
        return new EmptyMatchFail(Texts.ofNative("No cases defined, or all cases failed and no default case provided"));
    }


    @Override
    public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        // Returns a copy with wrapped text; the original stays unchanged.
        return this.withText(createWrappedText(wrapperNode, nestedNode));
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the text, so all instances are equal. The constant hash matches that.
        return o instanceof EmptyMatchFail;
    }

    @Override
    public int hashCode() {
        return 89114007;
    }

    @Override
    public String toString() {
        return "EmptySwitchFail";
    }
}
