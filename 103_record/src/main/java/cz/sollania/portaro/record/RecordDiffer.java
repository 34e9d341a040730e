/*
 * Compares two records field by field, matching fields by FieldId and walking their subfields
 * level by level through a queue. Old fields wait in a map keyed by FieldId, and each new field
 * taken from the queue removes its match or counts as added if none exists. Old fields still left
 * in the map at the end become the deletions.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldId;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.NonNull;

public class RecordDiffer {

    @NonNull
    public static RecordDiff diff(@NonNull Record oldRecord, @NonNull Record newRecord) {
        List<Field<?>> additions = new ArrayList<>();
        List<RecordDiff.Update> updates = new ArrayList<>();
        Map<@NonNull FieldId, @NonNull Field<?>> oldFieldIdsToFields = new HashMap<>();
        addFields(oldFieldIdsToFields, oldRecord.getFields());
        ArrayDeque<Field<?>> newFields = new ArrayDeque<>(newRecord.getFields());
        while (!newFields.isEmpty()) {
            Field<? extends ScalarFieldValue<?, ?>> newField = newFields.removeFirst();
            Field<? extends ScalarFieldValue<?, ?>> oldField = oldFieldIdsToFields.remove(newField.getFieldId());
            // An added field's subfields are never queued, so they show up only as part of that
            // field.
            if (oldField == null) {
                additions.add(newField);
            } else {
                // matched fields have their subfields compared as well; unmatched old ones end up as deletions
                addFields(oldFieldIdsToFields, oldField.getFields());
                newFields.addAll(newField.getFields());
                // A match counts as an update when value, record link or suffix differ; subfield
                // changes alone never mark the parent. Example: old A{a1,a2} and new A{a1',a3}
                // give update a1, addition a3 and deletion a2.
                if (!Objects.equals(oldField.getValue(), newField.getValue())
                        || !oldField.getRecordLink().equals(newField.getRecordLink())
                        || !Objects.equals(oldField.getSuffix(), newField.getSuffix())) {
                    updates.add(new RecordDiff.Update(oldField, newField));
                }
            }
        }

        // Deletions come out in HashMap order. When two old fields in one list share a FieldId,
        // addFields keeps only the later one.
        return new RecordDiff(additions, updates, new ArrayList<>(oldFieldIdsToFields.values()));
    }

    private static void addFields(Map<@NonNull FieldId, @NonNull Field<?>> oldFieldIdsToFields, Collection<Field<?>> fields) {
        for (Field<?> field : fields) {
            oldFieldIdsToFields.put(field.getFieldId(), field);
        }
    }
}
