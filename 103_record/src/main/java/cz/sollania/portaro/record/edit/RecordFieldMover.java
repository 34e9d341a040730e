/*
 * Moves a field one position up or down among its siblings by swapping it with its neighbour. For
 * a root field the siblings are the given container's fields; otherwise they are the fields of the
 * parent, found recursively. A move past either end does nothing.
 */
package cz.sollania.portaro.record.edit;

import cz.sollania.portaro.record.detail.By;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldContainer;
import cz.sollania.portaro.record.detail.FieldId;

import java.util.List;
import java.util.Optional;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class RecordFieldMover {

    public void moveField(@NonNull FieldContainer fieldContainer, @NonNull FieldMovementCommand command) {

        Field<?> moved = getField(fieldContainer, command.fieldId());
        // The parent id is only derived for non-root ids; for a root id it stays null and is never
        // looked up.
        FieldId parentFieldId = command.fieldId().isRoot() ? null : command.fieldId().getParent();
        FieldContainer container = command.fieldId().isRoot() ? fieldContainer : getField(fieldContainer, parentFieldId);

        List<Field<?>> allFields = container.getFields();
        int movedTopfield1Idx = allFields.indexOf(moved);
        // A field not found among the container's own fields is left where it is.
        if (movedTopfield1Idx == -1) {
            return;
        }
        // Example: index 0 moving UP gives -1, and the last index moving DOWN gives size(); both
        // fail the bounds check and return without swapping.
        int movedTopfield2Idx = movedTopfield1Idx + (command.direction() == FieldMovementDirection.DOWN ? 1 : -1);
        if (movedTopfield2Idx < 0 || movedTopfield2Idx > allFields.size() - 1) {
            return;
        }
        Field<?> movedTopfield2 = allFields.get(movedTopfield2Idx);

        container.swapFields(moved, movedTopfield2);

    }

    private static Field<?> getField(@NonNull FieldContainer fieldContainer, FieldId fieldId) {
        return findField(fieldContainer, fieldId).orElseThrow();
    }

    /**
     * Never returns empty: a missing field raises IllegalStateException naming the id and
     * container, so the orElseThrow in getField is not reached.
     */
    private static Optional<Field<?>> findField(@NonNull FieldContainer fieldContainer, FieldId fieldId) {
        Optional<Field<?>> editedFieldOpt = fieldContainer.getFirstFieldRecursive(By.fieldId(fieldId));
        if (editedFieldOpt.isPresent()) {
            return editedFieldOpt;
        }
        throw new IllegalStateException("Moving field " + fieldId + " does not exist in " + fieldContainer);
    }
}
