/*
 * Describes one change made during a record editation: its own generated id, the affected record,
 * the kind of change, and whether it concerns the whole record or a single field. Static helpers
 * build the two event shapes and test collections of events.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.id.UuidGenerator;
import cz.sollania.portaro.record.detail.FieldId;

import jakarta.annotation.Nullable;

import java.util.Collection;
import java.util.Set;
import java.util.UUID;

import lombok.NonNull;

public record RecordEditationEvent(@NonNull UUID id, @NonNull UUID recordId, @NonNull Type type, @NonNull Boolean wholeRecord, @Nullable Object data) {

    public enum Type {

        // Record changes
        RECORD_DRAFT_CREATION,
        RECORD_PUBLICATION,
        RECORD_FOND_CHANGE,
        RECORD_LOCK,
        RECORD_UNLOCK,
        RECORD_STATUS_CHANGE_TO_UNFINISHED_CATALOGING,
        RECORD_STATUS_CHANGE_TO_FINISHED_CATALOGING,
        RECORD_STATUS_CHANGE_TO_CASLIN_SENT,
        RECORD_STATUS_CHANGE_TO_CASLIN_ACCEPTED,
        RECORD_STATUS_CHANGE_TO_OTHER,

        // Field value changes
        FIELD_VALUE_EDITATION,
        FIELD_VALUE_SETTING,
        FIELD_VALUE_DELETION,

        // Fields hierarchy changes
        FIELD_CREATION,
        FIELD_REMOVAL,
        FIELD_MOVEMENT

    }

    public static RecordEditationEvent createRecordEvent(@NonNull UUID recordId, @NonNull Type type) {
        return new RecordEditationEvent(UuidGenerator.forIdentifier(), recordId, type, true, null);
    }

    /**
     * Field events set wholeRecord to false and carry the affected FieldId as data, while
     * createRecordEvent sets wholeRecord to true and leaves data null.
     */
    public static RecordEditationEvent createFieldEvent(@NonNull UUID recordId, @NonNull Type type, @NonNull FieldId data) {
        return new RecordEditationEvent(UuidGenerator.forIdentifier(), recordId, type, false, data);
    }

    public static boolean containsAnyPersistableChange(@NonNull Collection<RecordEditationEvent> events) {
        return !events.isEmpty();  // every tracked event counts as a persistable change
    }

    public static boolean containsAnyOfType(@NonNull Collection<RecordEditationEvent> events, @NonNull Type... types) {
        // Set.of rejects duplicate or null elements, so the types passed must be distinct. With no
        // types given, the set is empty and the method returns false.
        Set<@NonNull Type> typeSet = Set.of(types);
        return events.stream().anyMatch(modification -> typeSet.contains(modification.type));
    }

}
