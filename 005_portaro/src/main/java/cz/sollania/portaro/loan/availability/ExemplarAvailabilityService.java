/*
 * Returns the appserver-backed availability of a single exemplar for one request.
 */
package cz.sollania.portaro.loan.availability;

public interface ExemplarAvailabilityService {

    AppserverDataBackedExemplarAvailability getExemplarAvailability(ExemplarAvailabilityRequest request);
}
