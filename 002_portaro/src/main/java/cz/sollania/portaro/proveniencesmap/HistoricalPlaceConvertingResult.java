/*
 * Pairs the places converted from one authority with the report collected while converting it.
 */
package cz.sollania.portaro.proveniencesmap;

import java.util.List;

public record HistoricalPlaceConvertingResult(
        List<HistoricalPlace> successfullyConvertedPlaces,
        HistoricalPlaceUpdaterReport report
) {
}
