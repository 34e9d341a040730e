/*
 * Contract for finding how available a foreign occurrence's item is in its remote database.
 */
package cz.sollania.portaro.foreigndatabase;

import cz.sollania.portaro.loan.availability.PlainAvailability;

import lombok.NonNull;

public interface ForeignDocumentAvailabilityService {
    PlainAvailability getDocumentAvailability(@NonNull ForeignOccurrence foreignOccurrence);
}
