/*
 * Carries a document, a requester and a request department, together with the datetime range in
 * which free slots are wanted.
 */
package cz.sollania.portaro.loan.availability.timeslot;

import cz.sollania.portaro.commons.date.NotEmptyBoundedDatetimeRange;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.loan.availability.DocumentAvailabilityRequest;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

/**
 * Dotaz na volné časové sloty dokumentu v daném období.
 */
public record DocumentSlotAvailabilityRequest(
        @NonNull Record document,
        @NonNull User requester,
        @NonNull Department requestDepartment,
        @NonNull NotEmptyBoundedDatetimeRange datetimeRange
) {

    /**
     * Copies the document, requester and department from a general availability request and only
     * adds the range, so a slot query always matches its parent request.
     */
    public static DocumentSlotAvailabilityRequest of(@NonNull DocumentAvailabilityRequest request, @NonNull NotEmptyBoundedDatetimeRange datetimeRange) {
        return new DocumentSlotAvailabilityRequest(request.document(), request.requester(), request.requestDepartment(), datetimeRange);
    }
}
