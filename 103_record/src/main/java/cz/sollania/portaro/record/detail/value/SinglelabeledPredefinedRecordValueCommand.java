/*
 * Command that links a field to an existing record. It carries an optional label, the record that
 * label came from and the department context.
 */
package cz.sollania.portaro.record.detail.value;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordIdFondPair;

import jakarta.annotation.Nullable;

import lombok.NonNull;

public record SinglelabeledPredefinedRecordValueCommand(
        @NonNull RecordIdFondPair recordLink,
        @NonNull RecordIdFondPair originId,
        @Nullable String label,
        @NonNull Department ctx
) implements RecordFieldValueCommand {

    /**
     * These explicit accessors restate the non-null contract for the link and the origin; label is
     * the only component that may be null.
     */
    @NonNull
    public RecordIdFondPair recordLink() {
        return recordLink;
    }

    @NonNull
    public RecordIdFondPair originId() {
        return originId;
    }

}
