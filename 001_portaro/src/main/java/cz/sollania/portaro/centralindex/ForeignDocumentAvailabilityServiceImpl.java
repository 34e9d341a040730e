/*
 * Fetches a foreign document's availability over HTTP from the foreign database's web application.
 * When the database is not a Verbis system, it answers unknown without making a request.
 */
package cz.sollania.portaro.centralindex;

import cz.sollania.portaro.loan.availability.PlainAvailability;
import cz.sollania.portaro.record.ForeignDatabase;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.web.client.RestOperations;

@AllArgsConstructor
public class ForeignDocumentAvailabilityServiceImpl implements ForeignDocumentAvailabilityService {

    private static final String AVAILABILITY_SERVICE_PATH = "/api/availability?document={document}";
    
    @NonNull
    private final RestOperations rest;
    
    
    @Override
    public PlainAvailability getDocumentAvailability(ForeignDatabase db, int foreignDocumentId) {
        if (!db.isVerbisSystem())
            return ForeignDocumentAvailability.unknown();
        
        String portaroUrl = db.getWebUrl();
        
        // The {document} placeholder is filled with the id, so id 42 requests the database's web
        // URL followed by /api/availability?document=42.
        return rest.getForObject(portaroUrl + AVAILABILITY_SERVICE_PATH, ForeignDocumentAvailability.class, foreignDocumentId);
    }

}
