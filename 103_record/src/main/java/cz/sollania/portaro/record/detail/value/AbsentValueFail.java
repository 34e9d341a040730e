/*
 * Failure stating that a single record datable id has no value; its message, spec and equality all
 * derive from that one id.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.view.localization.RecordDatableIdText;

import lombok.With;

@With
public record AbsentValueFail(
        @lombok.NonNull Text text,
        @lombok.NonNull RecordDatableId missingRecordDatableId) implements AbsentDataFail {

    @lombok.NonNull
    public static AbsentValueFail of(RecordDatableId missingRecordDatableId) {

        // The localized text of the id is the only argument of the coded message.
        Text text = Texts.ofMessageCodedWithLocalizedArgs("record.formula.AbsentValueInX0", RecordDatableIdText.of(missingRecordDatableId));
        return new AbsentValueFail(text, missingRecordDatableId);
    }

    @lombok.NonNull
    @Override
    public RecordSpecSet toSpec() {
        // The spec set holds exactly one spec, the one for the missing id.
        return RecordSpecSet.of(missingRecordDatableId.toRecordSpec());
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashing use only the missing id and ignore the text.
        return this == o
                || o instanceof AbsentValueFail that && missingRecordDatableId.equals(that.missingRecordDatableId);
    }

    @Override
    public int hashCode() {
        return missingRecordDatableId.hashCode();
    }

    @Override
    public String toString() {
        return "AbsentValue[" + missingRecordDatableId + ']';
    }
}
