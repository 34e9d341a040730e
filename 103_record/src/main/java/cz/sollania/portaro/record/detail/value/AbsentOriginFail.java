/*
 * Failure stating that origin fields given by one or more ids are missing; that id set drives the
 * message, the record specs returned by toSpec, and equality.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.detail.spec.RecordDatableId;
import cz.sollania.portaro.record.detail.spec.RecordSpecCollectors;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;

import jakarta.validation.constraints.NotEmpty;

import java.util.Set;

import lombok.With;

@With
public record AbsentOriginFail(
        @lombok.NonNull Text text,
        @lombok.NonNull Set<? extends RecordDatableId> missingOriginFieldIds) implements AbsentDataFail {

    @lombok.NonNull
    public static AbsentOriginFail of(@NotEmpty @lombok.NonNull Set<? extends RecordDatableId> missingOriginFieldIds) {

        // Unlike the link variant, the message is native text with the ids joined by commas, not a
        // localized message code.
        return new AbsentOriginFail(
                Texts.ofNative("Missing origin field " + StringUtil.listToString(missingOriginFieldIds, ", ")),
                missingOriginFieldIds);
    }

    @Override
    @lombok.NonNull
    public RecordSpecSet toSpec() {
        // Each id maps to its own record spec, and the collector merges them into a single spec
        // set.
        return missingOriginFieldIds.stream()
                .map(RecordDatableId::toRecordSpec)
                .collect(RecordSpecCollectors.recordSpecsToSpecSet());
    }

    @Override
    public boolean equals(Object o) {
        // Only the id set counts for equality and hashing; the message text is ignored.
        return this == o
                || o instanceof AbsentOriginFail that && missingOriginFieldIds.equals(that.missingOriginFieldIds);
    }

    @Override
    public int hashCode() {
        return missingOriginFieldIds.hashCode();
    }

    @Override
    public String toString() {
        return "AbsentOrigin[" + missingOriginFieldIds + ']';
    }

}
