/*
 * Wraps another availability service: when the enabled flag is set, it first asks the record-based
 * slot resolver for timeslot availability over the request's datetime range and prints that result
 * to standard output. It then returns the delegate's answer unchanged, so the slot result never
 * affects what callers receive.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.commons.object.repo.DataAccessException;
import cz.sollania.portaro.loan.availability.timeslot.DocumentSlotAvailabilityRequest;
import cz.sollania.portaro.loan.availability.timeslot.RecordBasedSlotAvailabilityResolver;
import cz.sollania.portaro.loan.availability.timeslot.TimeslotAvailabilityResult;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;
import lombok.experimental.FieldDefaults;

/**
 * POC poskytovatelu dostupnosti literatury wrappujici delegata
 */
@AllArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class SlotTestingDocumentAvailabilityService implements DocumentAvailabilityService {

    @NonNull
    Boolean enabled;

    @NonNull
    DocumentAvailabilityService documentAvailabilityService;

    @NonNull
    RecordBasedSlotAvailabilityResolver recordBasedSlotAvailabilityResolver;

    @Override
    public DocumentAvailability getDocumentAvailability(DocumentAvailabilityRequest request) throws DataAccessException {
        if (enabled) {
            // The slot result is only printed; an exception thrown inside resolve propagates
            // before the delegate is asked.
            TimeslotAvailabilityResult resolve = recordBasedSlotAvailabilityResolver.resolve(DocumentSlotAvailabilityRequest.of(request, request.datetimeRange()));
            System.out.println(resolve);
        }
        return documentAvailabilityService.getDocumentAvailability(request);
    }
}
