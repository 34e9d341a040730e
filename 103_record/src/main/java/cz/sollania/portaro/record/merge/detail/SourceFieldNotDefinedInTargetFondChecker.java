/*
 * Collects, during a record merge, the source fields whose field type has no definition in the
 * target fond, and then either rejects the merge or drops those fields. Each call to add looks up
 * the field's type id in the target fond with RETURN_EMPTY, records the source field type when
 * nothing is found, and queues that field's removal from its parent when the flag is TRUE.
 * ensureNoSourceFieldIsUndefinedInTargetFond must run after every add call: it discards types
 * already in the caller's ignored set, then throws or performs the queued removals depending on
 * the flag. Both collections are never cleared, so they accumulate for the whole lifetime of an
 * instance.
 */
package cz.sollania.portaro.record.merge.detail;

import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.value.ScalarFieldValue;
import cz.sollania.portaro.record.edit.EditableFieldType;
import cz.sollania.portaro.record.edit.FieldTypesByFondLoader;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.merge.RecordMergeException;
import cz.sollania.portaro.record.merge.SourceFieldsNotInTargetFondRecordMergeException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

import static cz.sollania.portaro.record.edit.EditableFieldType.NUMERICALLY_COMPATIBLE_SORTER;
import static cz.sollania.portaro.record.edit.FieldTypesByFondLoader.WhenMissing.RETURN_EMPTY;

@RequiredArgsConstructor
public class SourceFieldNotDefinedInTargetFondChecker {

    @NonNull private final FieldTypesByFondLoader fieldTypesByFondLoader;
    /**
     * Tri-state switch used by the final check: null throws
     * SourceFieldsNotInTargetFondRecordMergeException, FALSE throws a generic
     * RecordMergeException, and TRUE removes the offending source fields instead of failing.
     */
    private final @Nullable Boolean ignoreTargetFondMissingFieldDefinition;

    /**
     * A set, so a type missing for several source fields is reported only once.
     */
    @NonNull private final Set<EditableFieldType<?>> missingSourceFieldsInTargetFond = new HashSet<>();
    /**
     * Removals are deferred rather than done in add, so parent containers change only when the
     * final check runs after all fields have been examined.
     */
    @NonNull private final List<Runnable> fieldRemovalTasks = new ArrayList<>();

    public void add(
            final @NonNull FieldContainer srcFieldParent,
            final @NonNull Field<?> srcField,
            final @NonNull Fond targetFond
    ) {
        final EditableFieldType<? extends ScalarFieldValue<?, ?>> targetEditableFieldType = fieldTypesByFondLoader.findByFondAndId(
                targetFond,
                srcField.fieldTypeId(),
                RETURN_EMPTY
        );

        // The target fond defines this type id, so there is nothing to record or remove.
        if (targetEditableFieldType != null) {
            return;
        }

        missingSourceFieldsInTargetFond.add(srcField.getType());

        // The null test must come first; unboxing a null Boolean would throw NullPointerException.
        if (ignoreTargetFondMissingFieldDefinition != null && ignoreTargetFondMissingFieldDefinition) {
            fieldRemovalTasks.add(() -> srcFieldParent.remove(srcField));
        }
    }

    public void ensureNoSourceFieldIsUndefinedInTargetFond(
            final @NonNull Record source,
            final @NonNull Record target,
            final @NonNull HashSet<EditableFieldType<?>> ignoredSourceFieldTypes
    ) {
        // ignore removed source field-types, there are supposed to be missing in target
        missingSourceFieldsInTargetFond.removeAll(ignoredSourceFieldTypes);

        // all/remaining source field types are supported in target fond - condition OK
        if (missingSourceFieldsInTargetFond.isEmpty()) {
            return;
        }

        if (ignoreTargetFondMissingFieldDefinition == null) {
            throw new SourceFieldsNotInTargetFondRecordMergeException(
                    sortedMissingSourceFields(),
                    target.getFond()
            );
        }
        if (!ignoreTargetFondMissingFieldDefinition) {
            throw new RecordMergeException(
                    target,
                    source,
                    "FieldTypes %s do not exist in fond %s".formatted(
                            sortedMissingSourceFields(),
                            target.getFond()
                    )
            );
        }

        // Writes the missing types back into the caller's set, so a later check given the same set
        // treats them as removed and skips them.
        ignoredSourceFieldTypes.addAll(missingSourceFieldsInTargetFond);

        // Every queued removal runs, including removals for fields whose type was already in the
        // ignored set on entry, because removeAll only filtered the type set.
        for (final Runnable fieldRemovalTask : fieldRemovalTasks) {
            fieldRemovalTask.run();
        }
    }

    /**
     * Sorting makes the exception content independent of HashSet iteration order.
     */
    private List<EditableFieldType<?>> sortedMissingSourceFields() {
        return missingSourceFieldsInTargetFond.stream()
                .sorted(NUMERICALLY_COMPATIBLE_SORTER)
                .toList();
    }

}
