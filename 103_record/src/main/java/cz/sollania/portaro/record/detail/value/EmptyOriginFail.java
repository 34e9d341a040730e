/*
 * A failure result recording which origin fields were missing. The factory builds one localized
 * message that names all those fields. The wither lets wrap replace the text while keeping the set
 * of ids.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.view.localization.RecordDatableIdText;

import jakarta.validation.constraints.NotEmpty;

import java.util.Set;

import lombok.NonNull;
import lombok.With;

@With
public record EmptyOriginFail(@Override @NonNull Text text, @NonNull Set<? extends RecordDatableId> missingOriginFieldIds) implements EmptyDataFail {

    @NonNull
    public static EmptyOriginFail of(@NotEmpty @NonNull Set<? extends RecordDatableId> missingOriginFieldIds) {
        // All missing origin field ids become one message argument, joined through MultiText.
        Text text = Texts.ofMessageCodedWithLocalizedArgs("record.formula.AbsentOriginInX0", MultiText.ofTexts(RecordDatableIdText.of(missingOriginFieldIds)));
        return new EmptyOriginFail(text, missingOriginFieldIds);
    }

    @Override
    public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        // Only the text changes; missingOriginFieldIds is kept as it was in the copy.
        return this.withText(createWrappedText(wrapperNode, nestedNode));
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash ignore the text and the missing ids, so any two EmptyOriginFail
        // instances compare equal, even when they name different fields.
        return o instanceof EmptyOriginFail;
    }

    @Override
    public int hashCode() {
        return 476150;
    }

    @Override
    public String toString() {
        return "NoOrigin";
    }
}
