/*
 * API response view of a holding. The department is mapped to its own response type, and the event
 * ids are not exposed: only discarded and deleted flags, derived from whether those ids are set.
 */
package cz.sollania.portaro.record.holding;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.department.DepartmentResponse;

import java.util.UUID;

import lombok.NonNull;

public record RecordHoldingResponse(
        @NonNull UUID id,
        @NonNull UUID recordId,
        @NonNull DepartmentResponse department,
        boolean discarded,
        boolean deleted
) implements IdentifiedRecord<UUID> {

    public static RecordHoldingResponse map(@NonNull RecordHolding source) {
        return new RecordHoldingResponse(
                source.getId(),
                source.getRecordId(),
                DepartmentResponse.map(source.getDepartment()),
                source.isDiscarded(),
                source.isDeleted()
        );
    }

}
