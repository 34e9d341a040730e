/*
 * Matches records through a link field. A field matches when its type is the configured link field
 * type, it carries a link to the configured record, and, if fond ids are given, the fond of the
 * field's record is among them. The checks run in that order, so getExistingRecordLink is reached
 * only after hasRecordLink has confirmed that a link exists.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.RecordIdentifier;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * A null set of fond ids means any fond is accepted.
 */
public record LinkingRecordRecordMatcher(@NonNull FieldTypeId linkingRecordsLinkFieldTypeId, @NonNull RecordIdentifier linkingRecordsLink, @Nullable Set<Integer> linkingRecordsFondIds) implements RecordMatcher {
    public static LinkingRecordRecordMatcher of(@NonNull FieldTypeId linkingRecordsLinkFieldTypeId, @NonNull RecordIdentifier linkingRecordsLink, @Nullable Set<Integer> linkingRecordsFondIds) {
        return new LinkingRecordRecordMatcher(linkingRecordsLinkFieldTypeId, linkingRecordsLink, linkingRecordsFondIds);
    }

    /**
     * Returns null in every case.
     */
    @Deprecated
    public @Nullable RecordIdFondPair recordIdFondPair() {
        return null;
    }

    public boolean matches(@NonNull Field<?> field) {
        if (!field.getType().getFieldTypeId().equals(this.linkingRecordsLinkFieldTypeId)) {
            return false;
        } else if (!field.hasRecordLink()) {
            return false;
        } else if (!field.getExistingRecordLink().id().equals(this.linkingRecordsLink)) {
            return false;
        } else {
            // With null fond ids any fond passes; otherwise the fond id of the field's record must
            // be in the set.
            return this.linkingRecordsFondIds == null || this.linkingRecordsFondIds.contains(field.getRecordIdFondPair().fond().getId());
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o instanceof LinkingRecordRecordMatcher that) {
            return Objects.equals(this.linkingRecordsFondIds(), that.linkingRecordsFondIds()) && this.linkingRecordsLink().equals(that.linkingRecordsLink()) && this.linkingRecordsLinkFieldTypeId().equals(that.linkingRecordsLinkFieldTypeId());
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Combines the same three components that equals compares, so equal matchers hash alike.
        int result = this.linkingRecordsLinkFieldTypeId().hashCode();
        result = 31 * result + this.linkingRecordsLink().hashCode();
        result = 31 * result + Objects.hashCode(this.linkingRecordsFondIds());
        return result;
    }

    public String toString() {
        // When no ids are streamed, joining still writes the "@" prefix and the space suffix, so
        // the text begins "{@ "; with ids 1 and 2 it begins "{@1,2 ".
        String fondCondition = (String)ListUtil.notNullStream(this.linkingRecordsFondIds).map(Object::toString).collect(Collectors.joining(",", "@", " "));
        return "{" + fondCondition + this.linkingRecordsLinkFieldTypeId + ":link = " + this.linkingRecordsLink.abbr() + "}";
    }

    @NonNull
    public FieldTypeId linkingRecordsLinkFieldTypeId() {
        return this.linkingRecordsLinkFieldTypeId;
    }

    @NonNull
    public RecordIdentifier linkingRecordsLink() {
        return this.linkingRecordsLink;
    }
}
