/*
 * A sealed matcher that decides whether a field belongs to a target record. It is either a fixed
 * record identity or a link-based variant.
 */
package cz.sollania.portaro.record.detail.spec;

import cz.sollania.portaro.commons.util.SealedComparator;
import cz.sollania.portaro.record.RecordIdFondPair;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldTypeId;

import java.util.Comparator;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

public sealed interface RecordMatcher permits RecordIdentifierRecordMatcher, LinkingRecordRecordMatcher {

    /**
     * Identity matchers are registered with rank 1 and compare by record-fond pair. Link-based
     * matchers are rank 2 and compare by link field type.
     */
    SealedComparator<RecordMatcher> COMPARATOR = new SealedComparator<RecordMatcher>()
            .registerSubtypeComparator(RecordIdentifierRecordMatcher.class, 1, Comparator.comparing(RecordIdentifierRecordMatcher::recordIdFondPair))
            .registerSubtypeComparator(LinkingRecordRecordMatcher.class, 2, Comparator.comparing(LinkingRecordRecordMatcher::linkingRecordsLinkFieldTypeId, FieldTypeId.NUMERICALLY_COMPATIBLE_SORTER));

    @Deprecated
    @Nullable
    RecordIdFondPair recordIdFondPair();

    boolean matches(@NonNull Field<?> field);
}
