/*
 * Common view of an identifier that points at data inside a record, permitted only as a field id
 * or a fieldgroup id. It exposes the record and fond pair and conversions to a field type, a
 * record spec, the parent field and the first sibling of a type. Each accessor is excluded from
 * JSON serialization.
 */
package cz.sollania.portaro.record.detail.spec;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

public sealed interface RecordDatableId permits RecordFieldId, RecordFieldgroupId {
    @JsonIgnore
    @NonNull RecordIdFondPair recordIdFondPair();

    @JsonIgnore
    @NonNull RecordIdFieldTypeId toRecordIdFieldTypeId();

    @JsonIgnore
    @NonNull FieldTypeId toFieldTypeId();

    @JsonIgnore
    @NonNull RecordSpec toRecordSpec();

    @JsonIgnore
    @NonNull RecordFieldId existingParentFieldId();

    @JsonIgnore
    @NonNull RecordFieldId toFirstSiblingOf(FieldTypeId firstSibling);
}
