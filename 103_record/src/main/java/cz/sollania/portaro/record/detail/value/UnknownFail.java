/*
 * A formula failure result that carries only a localized text; wrapping it keeps the type and
 * swaps the text for one built from the wrapper and nested node ids.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import lombok.NonNull;
import lombok.With;

@With
public record UnknownFail(
        @NonNull
        Text text
) implements NonAbsentDataFail {

    @NonNull
    public static FailedResult of(@NonNull Text text) {
        return new UnknownFail(text);
    }

    @Override
    public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        return withText(createWrappedText(wrapperNode, nestedNode));
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores the text: any two UnknownFail instances are equal, which matches
        // hashCode returning one constant.
        return obj instanceof UnknownFail;
    }

    @Override
    public int hashCode() {
        return 971054;
    }

    @Override
    public String toString() {
        return "UnknownFail{" + text + "}";
    }

}
