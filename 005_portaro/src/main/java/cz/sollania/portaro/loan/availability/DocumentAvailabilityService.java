/*
 * Computes a document's availability for one request; loading failures surface as
 * DataAccessException.
 */
package cz.sollania.portaro.loan.availability;

import cz.sollania.portaro.commons.object.repo.DataAccessException;

public interface DocumentAvailabilityService {

    DocumentAvailability getDocumentAvailability(DocumentAvailabilityRequest request) throws DataAccessException;
}
