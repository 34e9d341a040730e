/*
 * Wraps another availability service. Each call first resolves the record-based slot availability
 * for the request and its date range and prints that result to standard output. It then returns
 * whatever the wrapped service returns, so the slot result never reaches the caller.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.ResourceAccessException;
import cz.sollania.portaro.loan.availability.timeslot.DocumentSlotAvailabilityRequest;
import cz.sollania.portaro.loan.availability.timeslot.RecordBasedSlotAvailabilityResolver;
import cz.sollania.portaro.loan.availability.timeslot.TimeslotAvailabilityResult;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Zavolá recordBasedSlotAvailabilityResolver, jeho výsledek vypíše do konzole a vrací výsledek původní služby.
 */
@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"documentAvailabilityService", "recordBasedSlotAvailabilityResolver"})})
public class SlotTestingDocumentAvailabilityService implements DocumentAvailabilityService {

    @NonNull
    private final DocumentAvailabilityService documentAvailabilityService;
    @NonNull
    private final RecordBasedSlotAvailabilityResolver recordBasedSlotAvailabilityResolver;

    @Override
    public DocumentAvailability getDocumentAvailability(DocumentAvailabilityRequest request) throws ResourceAccessException {
        // Slot resolution runs before delegation, so an exception from it ends the call before the
        // wrapped service is asked.
        final TimeslotAvailabilityResult resolve = recordBasedSlotAvailabilityResolver.resolve(DocumentSlotAvailabilityRequest.of(request, request.dateRange()));
        System.out.println(resolve);
        return documentAvailabilityService.getDocumentAvailability(request);
    }
}
