/*
 * Looks up coordinates for a city within a given country.
 */
package cz.sollania.portaro.maps;

public interface Geocoder {

    Coordinates find(String country, String city);

}
