/*
 * Input for upserting a record's holding in a department, with a discard flag and the initiating
 * user; @With derives copies that change one component.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;

import lombok.NonNull;
import lombok.With;

@With
public record RecordHoldingUpsertCommand(
        @NonNull cz.sollania.portaro.record.Record record,
        @NonNull Department department,
        @NonNull Boolean discarded,
        @NonNull BasicUser initiator
) {
}
