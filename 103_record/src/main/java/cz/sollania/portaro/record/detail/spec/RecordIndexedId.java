/*
 * A sealed position inside a record: either the record root or a specific field. Nested
 * fieldgroups and fields are derived from it.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.commons.util.SealedComparator;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Comparator;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public sealed interface RecordIndexedId permits RecordFieldId, RecordRootId {

    /**
     * Root ids are registered with rank 1 and field ids with rank 2. Root ids compare by
     * record-fond pair; field ids compare by pair, then by field id.
     */
    SealedComparator<RecordIndexedId> COMPARATOR = new SealedComparator<RecordIndexedId>()
            .registerSubtypeComparator(RecordRootId.class, 1, Comparator.comparing(RecordRootId::recordIdFondPair))
            .registerSubtypeComparator(RecordFieldId.class, 2, Comparator
                    .comparing(RecordFieldId::recordIdFondPair)
                    .thenComparing(RecordFieldId::fieldId, FieldId.NUMERICALLY_COMPATIBLE_SORTER));

    @NonNull
    RecordIdFondPair recordIdFondPair();

    @Nullable
    FieldId fieldId();

    /**
     * Composes the two steps: build the subgroup of the given type, then pick the field at the
     * index.
     */
    @NonNull
    default RecordFieldId toSubfieldId(@NonNull FieldTypeId subTypeId, int index) {
        return toSubFieldgroup(subTypeId).toRecordFieldId(index);
    }

    @NonNull
    RecordFieldgroupId toSubFieldgroup(@NonNull FieldTypeId subTypeId);

    @NonNull
    RecordIndexedId existingParentIndexedId();

    @NonNull
    RecordFieldgroupId existingParentFieldgroupId();

    int nestingLevel();

}
