/*
 * Carries one record save to a RecordSaver: the record, the department it is saved under, the
 * operation type ids, and an optional authority fond that marks a source record.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.object.repo.DataUtils;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;

import java.util.Set;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record RecordSaveRequest(boolean creation, @NonNull Record record,
                                @NonNull Department department,
                                @NonNull Set<Integer> recordOperationTypeIds,
                                @Nullable Fond sourceRecordAuthorityFond) {
    /**
     * The creation flag is fixed here from whether the record is already persisted, so a record
     * not yet stored gives creation true; the fond stays null, so forSourceRecord returns false.
     */
    public static RecordSaveRequest createStandard(@NonNull Record record, @NonNull Department department, @NonNull Set<Integer> recordOperationTypeIds) {
        return new RecordSaveRequest(!DataUtils.isPersisted(record), record, department, recordOperationTypeIds, null);
    }

    public static RecordSaveRequest createSourceDocument(@NonNull Record record, @NonNull Department department, @NonNull Set<Integer> recordOperationTypeIds, @NonNull Fond sourceRecordAuthorityFond) {
        return new RecordSaveRequest(!DataUtils.isPersisted(record), record, department, recordOperationTypeIds, sourceRecordAuthorityFond);
    }

    /**
     * True for every request built by createSourceDocument, whose fond must be non-null, and false
     * for every one built by createStandard.
     */
    public boolean forSourceRecord() {
        return sourceRecordAuthorityFond != null;
    }
}
