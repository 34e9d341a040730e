/*
 * API view of a status: its id, its label and whether it is edit-locked. The lock is computed
 * either from a given threshold or from a department through RecordStatusResolver.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.LabeledIdentifiedRecord;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;

public record RecordStatusResponse(
        @NonNull Integer id,
        @NonNull Text text,
        boolean locked
) implements LabeledIdentifiedRecord<Integer> {

    /**
     * Passes no threshold, so the result is always unlocked.
     */
    public static RecordStatusResponse createFinishedCat() {
        return map(RecordStatus.FINISHED_CATALOGING, Optional.empty());
    }

    public static RecordStatusResponse map(RecordStatus status, Optional<RecordStatus> editLockThreshold) {
        // Same rule as RecordStatusResolver.isLockedState, for callers that already hold the
        // threshold.
        boolean locked = editLockThreshold.isPresent() && status.isSameOrHigherThan(editLockThreshold.get());
        return new RecordStatusResponse(status.getId(), status.getText(), locked);
    }

    public static RecordStatusResponse map(RecordStatus status, RecordStatusResolver recordStatusResolver, Department ctx) {
        boolean locked = recordStatusResolver.isLockedState(status, ctx);
        return new RecordStatusResponse(status.getId(), status.getText(), locked);
    }

}
