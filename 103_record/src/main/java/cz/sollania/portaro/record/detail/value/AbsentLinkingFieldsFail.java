/*
 * Failure stating that fields of records linking to a given record are missing. These are records
 * whose link field of one type points at that record, optionally limited to certain fond ids, and
 * which lack a value field of another type. toSpec hands these four components back as a
 * linking-records spec so the fields can be loaded. Equality, hashing and toString also work from
 * these components and never from the text.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.localization.Texts;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.FieldTypeId;
import cz.sollania.portaro.record.detail.spec.RecordSpec;
import cz.sollania.portaro.record.detail.spec.RecordSpecSet;

import java.util.Objects;
import java.util.Set;

import lombok.With;

import org.jspecify.annotations.Nullable;

/**
 * Absent fields of linking records.
 */
@With
public record AbsentLinkingFieldsFail(
        @lombok.NonNull Text text,
        @lombok.NonNull FieldTypeId missingLinkingRecordsLinkFieldTypeId,
        @lombok.NonNull RecordIdentifier missingLinkingRecordsLink,
        @lombok.NonNull FieldTypeId missingLinkingRecordsValueFieldTypeId,
        @Nullable Set<Integer> linkingRecordsFondIds) implements AbsentDataFail {

    @lombok.NonNull
    public static AbsentLinkingFieldsFail of(FieldTypeId linkingRecordsLinkFieldTypeId, RecordIdentifier linkingRecordsLink, FieldTypeId missingLinkingRecordsValueFieldTypeId, @Nullable Set<Integer> linkingRecordsFondIds) {
        // The message is native text and names only the link field type, not the value field type
        // or the linked record.
        return new AbsentLinkingFieldsFail(
                Texts.ofNative("Missing fields linking to this record in " + linkingRecordsLinkFieldTypeId),
                linkingRecordsLinkFieldTypeId,
                linkingRecordsLink,
                missingLinkingRecordsValueFieldTypeId,
                linkingRecordsFondIds);
    }

    @Override
    @lombok.NonNull
    public RecordSpecSet toSpec() {
        // The spec carries the same four components as this fail, including a null fond-id set
        // when there is one.
        return RecordSpecSet.of(RecordSpec.ofLinkingRecordsFields(
                missingLinkingRecordsLinkFieldTypeId,
                missingLinkingRecordsLink,
                missingLinkingRecordsValueFieldTypeId,
                linkingRecordsFondIds));
    }

    @Override
    public boolean equals(Object o) {
        // The text is excluded, and the nullable fond-id set is compared with Objects.equals, so a
        // null set equals only another null set.
        return o == this
                || o instanceof AbsentLinkingFieldsFail that
                && Objects.equals(linkingRecordsFondIds, that.linkingRecordsFondIds)
                && missingLinkingRecordsLink.equals(that.missingLinkingRecordsLink)
                && missingLinkingRecordsLinkFieldTypeId.equals(that.missingLinkingRecordsLinkFieldTypeId)
                && missingLinkingRecordsValueFieldTypeId.equals(that.missingLinkingRecordsValueFieldTypeId);
    }

    @Override
    public int hashCode() {
        // Hash folds the same four components that equals compares into a chain with multiplier
        // 31; Objects.hashCode contributes 0 for a null fond-id set.
        int result = missingLinkingRecordsLinkFieldTypeId.hashCode();
        result = 31 * result + missingLinkingRecordsLink.hashCode();
        result = 31 * result + missingLinkingRecordsValueFieldTypeId.hashCode();
        result = 31 * result + Objects.hashCode(linkingRecordsFondIds);
        return result;
    }

    @Override
    public String toString() {
        // Printed as AbsentLinkingFields[{linkType:link = abbr}:valueType] using the record's
        // abbreviated form; fond ids do not appear.
        return "AbsentLinkingFields[" +
                "{" +
                missingLinkingRecordsLinkFieldTypeId + ":" +
                "link = " + missingLinkingRecordsLink.abbr() +
                "}:" +
                missingLinkingRecordsValueFieldTypeId +
                ']';
    }
}
