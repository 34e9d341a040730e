/*
 * Loads the historical places that match the criteria in a request.
 */
package cz.sollania.portaro.proveniencesmap;

import java.util.List;

public interface HistoricalPlaceLoader {

    List<HistoricalPlace> getAllByQuery(HistoricalPlacesRequest request);

}
