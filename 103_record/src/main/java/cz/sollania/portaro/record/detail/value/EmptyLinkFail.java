/*
 * A failure result recording which link fields were missing. The factory builds one localized
 * message that names all those fields. The wither lets wrap swap the text while keeping the set of
 * ids.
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
public record EmptyLinkFail(@Override @NonNull Text text, @NonNull Set<? extends RecordDatableId> missingLinkFieldIds) implements EmptyDataFail {

    @NonNull
    public static EmptyLinkFail of(@NotEmpty @NonNull Set<? extends RecordDatableId> missingLinkFieldIds) {
        // All missing field ids become one message argument, combined through MultiText, so a
        // single message names them all.
        Text text = Texts.ofMessageCodedWithLocalizedArgs("record.formula.AbsentLinkInX0", MultiText.ofTexts(RecordDatableIdText.of(missingLinkFieldIds)));
        return new EmptyLinkFail(text, missingLinkFieldIds);
    }

    @Override
    public FormulaResult wrap(RecordDatableId wrapperNode, RecordDatableId nestedNode) {
        // Only the text is replaced; missingLinkFieldIds carries over unchanged into the copy.
        return this.withText(createWrappedText(wrapperNode, nestedNode));
    }


    @Override
    public boolean equals(Object o) {
        // Equality and hash ignore both the text and the missing ids, so any two EmptyLinkFail
        // instances are equal. toString prints the same word as EmptyValueFail, so logs tell the
        // two apart only by context.
        return o instanceof EmptyLinkFail;
    }

    @Override
    public int hashCode() {
        return 11341;
    }

    @Override
    public String toString() {
        return "NoValue";
    }
}
