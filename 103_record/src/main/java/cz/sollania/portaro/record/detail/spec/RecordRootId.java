/*
 * The top-level position of a record. It has no field id, no parent and nesting level 0, and it is
 * the anchor from which top-level fieldgroups are built.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public record RecordRootId(@NonNull RecordIdFondPair recordIdFondPair) implements RecordIndexedId {

    public static RecordRootId of(@NonNull RecordIdFondPair recordIdFondPair) {
        return new RecordRootId(recordIdFondPair);
    }

    @Override
    public @Nullable FieldId fieldId() {
        // A null here makes RecordFieldgroupId.getParentFieldId throw for root-anchored groups and
        // drop the parent part from their toString.
        return null;
    }

    @Override
    public @NonNull RecordFieldgroupId toSubFieldgroup(@NonNull FieldTypeId subTypeId) {
        return RecordFieldgroupId.of(this, subTypeId);
    }

    @Override
    @NonNull
    public RecordIndexedId existingParentIndexedId() {
        // The root ends the parent chain. Both parent accessors throw IllegalStateException, so
        // callers must check for the root first.
        throw new IllegalStateException("Root structured id has no parent structured id");
    }

    @Override
    public @NonNull RecordFieldgroupId existingParentFieldgroupId() {
        throw new IllegalStateException("Root structured id has no parent fieldgroup id");
    }

    @Override
    public int nestingLevel() {
        // Level 0 is used for the root.
        return 0;
    }

    @Override
    public String toString() {
        return recordIdFondPair.id().abbr();
    }

}
