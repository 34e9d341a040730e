/*
 * Failure stating that one or more referenced fields hold no link. The factory builds a localized
 * message from the field ids, and toSpec turns the same ids into the record specs needed to load
 * them.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.MultiText;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.spec.RecordSpecCollectors;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;
import cz.sollania.portaro.record.view.localization.RecordDatableIdText;

import jakarta.validation.constraints.NotEmpty;

import java.util.Set;

import lombok.With;

/**
 * Formula related to some referenced fields which indicates that there is no link in this field
 * @param missingLinkFieldIds links that are absent and actually this indicates cause of fail
 */
@With
public record AbsentLinkFail(
        @lombok.NonNull Text text,
        @lombok.NonNull Set<? extends RecordDatableId> missingLinkFieldIds) implements AbsentDataFail {

    @lombok.NonNull
    public static AbsentLinkFail of(@NotEmpty @lombok.NonNull Set<? extends RecordDatableId> missingLinkFieldIds) {

        // The coded message takes one localized argument, a multi-text built from the texts of all
        // missing ids.
        Text text = Texts.ofMessageCodedWithLocalizedArgs("record.formula.AbsentLinkInX0", MultiText.ofTexts(RecordDatableIdText.of(missingLinkFieldIds)));
        return new AbsentLinkFail(text, missingLinkFieldIds);
    }

    @lombok.NonNull
    @Override
    public RecordSpecSet toSpec() {
        // Each missing id becomes its own record spec, and the collector merges them into one spec
        // set.
        return missingLinkFieldIds.stream()
                .map(RecordDatableId::toRecordSpec)
                .collect(RecordSpecCollectors.recordSpecsToSpecSet());
    }

    @Override
    public boolean equals(Object o) {
        // The text is left out of equality and hashing, so two fails on the same id set are equal
        // even when their messages differ.
        return this == o
                || o instanceof AbsentLinkFail that && missingLinkFieldIds.equals(that.missingLinkFieldIds);
    }

    @Override
    public int hashCode() {
        // Hashes the same id set that equals compares, which keeps the two consistent.
        return missingLinkFieldIds.hashCode();
    }

    @Override
    public String toString() {
        return "AbsentLink[" + missingLinkFieldIds + ']';
    }
}
