/*
 * Describes a lookup of records that link to the current one: which field of theirs holds the
 * link, which field to read from them, and their allowed fond ids, null when built without fonds.
 */
package cz.sollania.portaro.record.detail.fn;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record LinkingRecordsLookupDefinition(
    @NonNull FieldTypeId linkingRecordsLinkFieldTypeId,
    @NonNull FieldTypeId linkingRecordsValueFieldTypeId,
    @Nullable Set<Integer> linkingRecordsFondIds
) {

    @Override
    public String toString() {
        // Fond ids are comma-joined between "@" and a space in the set's iteration order, e.g.
        // "@3,7 " for ids 3 and 7.
        String fondCondition = ListUtil.notNullStream(linkingRecordsFondIds)
            .map(Object::toString)
            .collect(Collectors.joining(",", "@", " "));

        return "{" +
            fondCondition +
            linkingRecordsLinkFieldTypeId + ":link = {thisField}:record" +
            "}:" +linkingRecordsValueFieldTypeId;
    }

}
