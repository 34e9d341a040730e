/*
 * Maps a RecordOperation into a response form: the record becomes a labeled record link, while
 * department and user are converted by their own response mappers. The operation type and the date
 * are passed through unchanged, and eventId is the only component marked nullable.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.object.IdentifiedRecord;
import cz.sollania.portaro.department.DepartmentResponse;
import cz.sollania.portaro.record.LabeledRecordRef;
import cz.sollania.portaro.user.BasicUserResponse;

import java.time.Instant;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.lang.Nullable;

public record RecordOperationResponse(
        @NonNull UUID id,
        @Nullable UUID eventId,

        @NonNull LabeledRecordRef record,
        @NonNull DepartmentResponse department,
        @NonNull BasicUserResponse user,
        @NonNull RecordOperationType recordOperationType,
        @NonNull Instant date

) implements IdentifiedRecord<UUID> {

    /**
     * The getters are read in the same order as the record components, with no defaulting, so a
     * missing record, department or user is handed straight to the nested mappers.
     */
    public static RecordOperationResponse map(@NonNull final RecordOperation source) {
        return new RecordOperationResponse(
                source.getId(),
                source.getEventId(),
                LabeledRecordRef.ofRecordLink(source.getRecord()),
                DepartmentResponse.map(source.getDepartment()),
                BasicUserResponse.map(source.getUser()),
                source.getRecordOperationType(),
                source.getDate()
        );
    }

}
