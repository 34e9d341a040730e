/*
 * Wraps another DocumentAvailabilityService. An external document gets an availability with no
 * capabilities, whose id is the document id as a string, and the delegate is not called. Every
 * other request goes to the delegate unchanged.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.loan.availability.capability.Capability;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.DataAccessException;

/**
 * Externi zaznamy (z cizich databazi) appserver nezna; jejich dostupnost je bez schopnosti a na
 * delegata se nedotazuje.
 */
@RequiredArgsConstructor
public class ExternalRecordSupportingDocumentAvailabilityService implements DocumentAvailabilityService {

    @NonNull private final DocumentAvailabilityService delegate;

    @Override
    public DocumentAvailability getDocumentAvailability(DocumentAvailabilityRequest request) throws DataAccessException {
        if (request.document().isExternal()) {
            return new ExternalRecordAvailability(request.document().getId().toString());
        }
        return delegate.getDocumentAvailability(request);
    }

    /**
     * Not an AbstractKnownAvailability, so it carries no permissions, counts or flags, only its id
     * and an empty capability list.
     */
    private record ExternalRecordAvailability(@NonNull String id) implements DocumentAvailability {

        @Override
        public String getId() {
            return id;
        }

        @Override
        public List<Capability> getCapabilities() {
            return List.of();
        }
    }
}
