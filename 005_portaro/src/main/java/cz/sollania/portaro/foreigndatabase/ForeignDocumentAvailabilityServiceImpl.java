/*
 * Fetches a foreign item's availability over HTTP from the URL its occurrence derives, falling
 * back to an unknown state when none exists.
 */
package cz.sollania.portaro.foreigndatabase;

import cz.sollania.portaro.loan.availability.PlainAvailability;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.web.client.RestOperations;

@RequiredArgsConstructor
public class ForeignDocumentAvailabilityServiceImpl implements ForeignDocumentAvailabilityService {
    @NonNull
    private final RestOperations rest;

    @Override
    public PlainAvailability getDocumentAvailability(@NonNull ForeignOccurrence foreignOccurrence) {
        final Optional<String> verbisAvailabilityUrl = foreignOccurrence.verbisAvailabilityUrl();
        // Happens when the occurrence's database is not a Verbis system.
        if (verbisAvailabilityUrl.isEmpty()) {
            return ForeignDocumentAvailability.unknown();
        }
        // The response body is mapped straight onto ForeignDocumentAvailability; request errors
        // from RestOperations propagate to the caller.
        final ForeignDocumentAvailability availability = rest.getForObject(verbisAvailabilityUrl.get(), ForeignDocumentAvailability.class);
        return availability;
    }
}
