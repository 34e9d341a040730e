/*
 * Resolves a country and city to coordinates by calling the Google Geocoding XML endpoint through
 * a RestOperations and pulling the first latitude and longitude out of the response text with a
 * regular expression. No match in the response is reported as an IllegalArgumentException.
 */
package cz.sollania.portaro.maps;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

@RequiredArgsConstructor
@Slf4j
public class GoogleMapsGeocoder implements Geocoder {

    public static final String API_URL = "https://maps.googleapis.com/maps/api/geocode/xml?address={city}+{coutry}&key=YOUR_API_KEY";

    /**
     * DOTALL lets each wildcard span line breaks in the XML. Group 1 is captured as the latitude
     * and group 2 as the longitude, both parsed as doubles below.
     */
    private static final Pattern LOCATION_PATTERN = Pattern.compile("<location>(?:.*)<lat>(.*)</lat>(?:.*)<lng>(.*)</lng>(?:.*)</location>", Pattern.DOTALL);

    @NonNull
    private final RestOperations rest;

    /**
     * Without an injected client, a plain RestTemplate makes the request.
     */
    public GoogleMapsGeocoder() {
        this(new RestTemplate());
    }

    @Override
    public Coordinates find(String country, String city) {
        log.info("Searching location of {}, {}", city, country);
        // getForObject fills the URL template's placeholders in order from the trailing arguments
        // and returns the raw response body.
        final String xml = rest.getForObject(API_URL, String.class, country, city);
        final Matcher matcher = LOCATION_PATTERN.matcher(xml);
        // The first matching location block wins. A response without one, such as a failed lookup,
        // throws instead of returning null coordinates.
        if (matcher.find()) {
            final double lat = Double.parseDouble(matcher.group(1));
            final double lng = Double.parseDouble(matcher.group(2));
            final Coordinates c = new Coordinates(lat, lng);
            log.info("Successfully found location of {}, {} -> {}", city, country, c);
            return c;
        } else {
            throw new IllegalArgumentException(String.format("Cannot find coordinates for %s %s", country, city));
        }
    }

}
