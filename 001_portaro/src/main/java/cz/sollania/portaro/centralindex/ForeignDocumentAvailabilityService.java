/*
 * Asks a foreign database how available one of its own documents is.
 */
package cz.sollania.portaro.centralindex;

import cz.sollania.portaro.loan.availability.PlainAvailability;
import cz.sollania.portaro.record.ForeignDatabase;

public interface ForeignDocumentAvailabilityService {

    PlainAvailability getDocumentAvailability(ForeignDatabase db, int foreignDocumentId);

}
