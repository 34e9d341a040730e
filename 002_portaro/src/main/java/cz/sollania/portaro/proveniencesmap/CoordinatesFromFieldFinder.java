/*
 * Finds coordinates for a 370 field. It first tries to read them directly from the text of its $f
 * subfields, then falls back to geocoding the field's country and city. Degree-notation text and
 * decimal text are each parsed by Coordinates, and the first $f that parses wins.
 */
package cz.sollania.portaro.proveniencesmap;

import cz.sollania.portaro.maps.Coordinates;
import cz.sollania.portaro.maps.Geocoder;
import cz.sollania.portaro.record.detail.Field;
import cz.sollania.portaro.record.detail.FieldFinders;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CoordinatesFromFieldFinder {

    @NonNull
    private final Geocoder geocoder;

    public Coordinates find(Field<?> df) {

        final List<Field<?>> citySubfields = FieldFinders.byDeepTypeId(AuthorityToHistoricalPlacesConverter.SPACETIME_CITY_SUBFIELD).findNotEmptyIn(df).toList();
        // Subfields are tried in order, and the first one that yields coordinates is returned.
        for (Field<?> citySf : citySubfields) {
            final String raw = citySf.getRaw();
            // Text with at least two degree signs, such as separate latitude and longitude, is
            // read as degree notation.
            if (isGpsCoordinates(raw)) {
                return Coordinates.parseFromDegreesFormat(raw);
            } else {
                // A null here means the text is not decimal coordinates, so the loop moves to the
                // next $f.
                final Coordinates coordinates = Coordinates.parseFromDecimalFormat(raw);
                if (coordinates != null) {
                    return coordinates;
                }
            }
        }
        // The fallback geocodes the first $c country with the first $f city. If no non-empty $f
        // exists, getFirst on the empty list throws NoSuchElementException.
        final Field<?> countrySubfield = FieldFinders.byDeepTypeId(AuthorityToHistoricalPlacesConverter.SPACETIME_COUNTRY_SUBFIELD).getFirstIn(df);
        final String country = countrySubfield.getRaw();
        final String city = citySubfields.getFirst().getRaw();

        return geocoder.find(country, city);
    }

    /**
     * A single degree sign is not enough. The search for the second sign starts just past the
     * first.
     */
    private boolean isGpsCoordinates(String s) {
        final int indexOfFirstDegree = s.indexOf('°');
        if (indexOfFirstDegree < 0) {
            return false;
        }
        final int indexOfSecondDegree = s.indexOf('°', indexOfFirstDegree + 1);
        return indexOfSecondDegree >= 0;
    }

}
