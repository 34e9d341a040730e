/*
 * Identifies a group of fields of one type inside a record, anchored either at the record root (a
 * RecordRootId) or under a parent field (a RecordFieldId). Methods that depend on the anchor
 * switch over the sealed RecordIndexedId, so both cases are handled. Conversions turn the group
 * into a concrete field at an index, a record-independent FieldgroupId, a RecordIdFieldTypeId or a
 * RecordSpec. Equality, hashing and sorting all use the anchor plus the field type.
 */
package cz.sollania.portaro.record.detail.spec;

import com.fasterxml.jackson.annotation.JsonIgnore;

import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Comparator;
import java.util.Objects;

import lombok.NonNull;

import org.springframework.util.Assert;

/**
 * Identifikuje skupinu polí daného typu v konkrétním záznamu, a to buď přímo na kořeni záznamu, nebo pod nadřazeným polem.
 */
public record RecordFieldgroupId(@NonNull RecordIndexedId recordIndexedId, @NonNull FieldTypeId fieldTypeId) implements RecordDatableId {

    /**
     * Groups are ordered by their anchor first, using RecordIndexedId.COMPARATOR. Groups with the
     * same anchor are then ordered by field type.
     */
    public static Comparator<RecordFieldgroupId> NUMERICALLY_COMPATIBLE_SORTER = Comparator.comparing(RecordFieldgroupId::recordIndexedId, RecordIndexedId.COMPARATOR)
            .thenComparing(RecordFieldgroupId::fieldTypeId, FieldTypeId.NUMERICALLY_COMPATIBLE_SORTER);

    @NonNull
    public static RecordFieldgroupId of(@NonNull RecordIndexedId recordIndexedId, @NonNull FieldTypeId fieldTypeId) {
        return new RecordFieldgroupId(recordIndexedId, fieldTypeId);
    }

    @Override
    @NonNull
    public RecordIdFondPair recordIdFondPair() {
        return recordIndexedId.recordIdFondPair();
    }

    @JsonIgnore
    public boolean hasParentFieldId() {
        // RecordIndexedId is sealed to exactly these two subtypes and the anchor is non-null, so
        // exactly one of hasParentFieldId and isRoot is true.
        return recordIndexedId instanceof RecordFieldId;
    }

    @JsonIgnore
    public boolean isRoot() {
        return recordIndexedId instanceof RecordRootId;
    }

    @NonNull
    public RecordFieldId toRecordFieldId(int index) {
        // The switch needs no default because the interface is sealed. Under a parent field the
        // new id comes from the parent's FieldId.sub; at the root it comes from FieldId.top. Both
        // use the type code and the given index.
        var fieldId = switch (recordIndexedId) {
            case RecordFieldId recordFieldId -> recordFieldId.fieldId().sub(fieldTypeId.getCode(), index);
            case RecordRootId ignored -> FieldId.top(fieldTypeId.getCode(), index);
        };
        return RecordFieldId.of(recordIdFondPair(), fieldId);
    }

    @Override
    @NonNull
    public RecordIdFieldTypeId toRecordIdFieldTypeId() {
        return RecordIdFieldTypeId.of(recordIdFondPair(), fieldTypeId);
    }

    @Override
    @NonNull
    public FieldTypeId toFieldTypeId() {
        return fieldTypeId;
    }

    @NonNull
    public FieldId getParentFieldId() {
        // For a root anchor, RecordRootId.fieldId returns null, so this throws
        // NullPointerException instead of returning null.
        return Objects.requireNonNull(recordIndexedId.fieldId());
    }

    @Override
    @NonNull
    public RecordFieldId existingParentFieldId() {
        // Spring's Assert throws IllegalArgumentException when the anchor is the root. The message
        // supplier is only evaluated on failure.
        Assert.isInstanceOf(RecordFieldId.class, recordIndexedId, () -> "Cannot get parent field id from root record id (this is " + this+ ")");
        return Objects.requireNonNull((RecordFieldId) recordIndexedId);
    }

    @Override
    @NonNull
    public RecordFieldId toFirstSiblingOf(FieldTypeId fieldTypeId) {
        // The parameter shadows this group's own field type. The result is the field at index 0 of
        // the given type under the same anchor, built through RecordIndexedId.toSubfieldId.
        return recordIndexedId.toSubfieldId(fieldTypeId, 0);
    }

    @NonNull
    public FieldgroupId toFieldgroupId() {
        return switch (recordIndexedId) {
            case RecordRootId ignored -> FieldgroupId.ofRoot(fieldTypeId);
            case RecordFieldId recordFieldId -> FieldgroupId.ofSub(recordFieldId.fieldId(), fieldTypeId);
        };
    }

    @Override
    @NonNull
    public RecordSpec toRecordSpec() {
        return RecordSpec.ofRecordFieldgroup(this);
    }

    public int nestingLevel() {
        // The level comes from the field type alone, not from the anchor.
        return fieldTypeId.getLevel();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the same two components that hashCode combines, so equal groups hash alike.
        return ObjectUtil.equals(this, o, RecordFieldgroupId.class, RecordFieldgroupId::recordIndexedId, RecordFieldgroupId::fieldTypeId);
    }

    @Override
    public int hashCode() {
        int result = recordIndexedId.hashCode();
        result = 31 * result + fieldTypeId.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints the abbreviated record id with its delimiter. Under a parent field it then adds
        // that field id and a dot, and it always ends with the type code.
        return recordIdFondPair().id().abbrDelim() + (
                recordIndexedId.fieldId() == null
                        ? ""
                        : getParentFieldId().toString() + '.') + fieldTypeId.getCode();
    }

}
