/*
 * A failure result for a switch case whose condition evaluated to false. Its text is a fixed
 * native message.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;

import lombok.NonNull;
import lombok.With;

@With
public record FalseCaseEvaluation(@NonNull Text text) implements NonAbsentDataFail {

    @NonNull
    public static FalseCaseEvaluation of() {
        return new FalseCaseEvaluation(Texts.ofNative("Switch case condition evaluated to false"));
    }

    @Override
    public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        // Returns a copy with wrapped text; the original stays unchanged.
        return this.withText(createWrappedText(wrapperNode, nestedNode));
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the text, so all instances are equal; the hash is constant to match.
        return o instanceof FalseCaseEvaluation;
    }

    @Override
    public int hashCode() {
        return 891357;
    }

    @Override
    public String toString() {
        return "FalseCaseEvaluation";
    }
}
