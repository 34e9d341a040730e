/*
 * Holds a latitude/longitude pair in decimal degrees and builds one from text. The text can be
 * degrees-minutes-seconds or signed decimal numbers with hemisphere letters. The one-string
 * degrees parser splits the text into latitude and longitude, passes both halves to the two-string
 * overload, and then applies the signs. That overload ends in the degrees-minutes-seconds
 * constructor, which rounds each axis with round. The decimal parser returns null on malformed
 * input, while the degrees parsers throw runtime exceptions.
 */
package cz.sollania.portaro.maps;

import org.springframework.lang.NonNull;
import org.springframework.lang.Nullable;

public class Coordinates {

    public static double round(double value) {
        // Rounds to six decimal places. For example, 49.94388888… becomes 49.943889.
        return (double) Math.round(value * 1e6) / 1e6;
    }

    /**
     * Splits one string such as 49°56'38"N 12°48'22"E into latitude and longitude. A southern
     * latitude (S) and a western longitude (W) are negative, as in parseFromDecimalFormat.
     */
    public static Coordinates parseFromDegreesFormat(String coordinatesString) {
        String s = coordinatesString;
        // The seconds mark becomes two apostrophes because the two-string overload looks for "''"
        // as the end of the seconds.
        s = s.replace("\"", "''");
        // The split point is just after the latitude's letter, N or S. When neither occurs,
        // Math.max gives -1 and the latitude part is empty, so parsing fails.
        int indexOfSpaceChar = 1 + Math.max(s.indexOf("N"), s.indexOf("S"));
        String lat = s.substring(0, indexOfSpaceChar);
        // A single space after the latitude letter is skipped, so the longitude part starts at its
        // digits.
        indexOfSpaceChar = indexOfSpaceChar + (s.charAt(indexOfSpaceChar) == ' ' ? 1 : 0);
        String lng = s.substring(indexOfSpaceChar);

        Coordinates c = parseFromDegreesFormat(lat, lng);
        // The two-string overload ignores hemisphere letters, so the negative signs for S and W
        // are applied here instead.
        return new Coordinates(lat.contains("S") ? -c.getLat() : c.getLat(), lng.contains("W") ? -c.getLng() : c.getLng());
    }

    /**
     * Each part must read deg°min'sec''. A missing marker or a non-numeric piece throws from
     * substring or parse rather than returning null.
     */
    public static Coordinates parseFromDegreesFormat(String lat, String lng) {
        int idxStart = 0;
        int idxEnd = lat.indexOf('°', idxStart);
        int latDeg = Integer.parseInt(lat.substring(idxStart, idxEnd));

        idxStart = idxEnd + 1;
        idxEnd = lat.indexOf('\'', idxStart);
        int latMin = Integer.parseInt(lat.substring(idxStart, idxEnd));

        idxStart = idxEnd + 1;
        idxEnd = lat.indexOf("''", idxStart);
        double latSec = Double.parseDouble(lat.substring(idxStart, idxEnd));

        idxStart = 0;
        idxEnd = lng.indexOf('°', idxStart);
        int lngDeg = Integer.parseInt(lng.substring(idxStart, idxEnd));

        idxStart = idxEnd + 1;
        idxEnd = lng.indexOf('\'', idxStart);
        int lngMin = Integer.parseInt(lng.substring(idxStart, idxEnd));

        idxStart = idxEnd + 1;
        idxEnd = lng.indexOf("''", idxStart);
        double lngSec = Double.parseDouble(lng.substring(idxStart, idxEnd));

        return new Coordinates(latDeg, latMin, latSec, lngDeg, lngMin, lngSec);
    }

    @Nullable
    public static Coordinates parseFromDecimalFormat(@NonNull String decimalFormat) {
        // Input must contain exactly one comma. With none or with several, the result is null.
        String[] parts = decimalFormat.split(",");

        if (parts.length != 2) {
            return null;
        }

        String longitude = null;
        String latitude = null;

        for (String part : parts) {
            part = part.trim();

            // The last character picks the axis and sign. The final two characters are dropped, so
            // "49.94 N" yields "49.94".
            switch (part.charAt(part.length() - 1)) {
                case 'N' -> latitude = part.substring(0, part.length() - 2);
                case 'S' -> latitude = "-" + part.substring(0, part.length() - 2);
                case 'W' -> longitude = "-" + part.substring(0, part.length() - 2);
                case 'E' -> longitude = part.substring(0, part.length() - 2);
                default -> {
                    return null;
                }
            }
        }

        // Two latitude parts or two longitude parts leave the other axis unset and give null.
        if (longitude == null || latitude == null) {
            return null;
        }

        // A number that fails to parse also gives null rather than an exception.
        try {
            return new Coordinates(
                    Double.parseDouble(latitude),
                    Double.parseDouble(longitude)
            );
        } catch (Throwable t) {
            return null;
        }
    }

    private final double lat;
    private final double lng;

    public Coordinates(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Coordinates(int latDeg, int latMin, double latSec, int lngDeg, int lngMin, double lngSec) {
        // Converts to decimal degrees. For example, 49°56'38" is 49 + 56/60 + 38/3600 = 49.943889
        // after rounding.
        lat = round(latDeg + (latMin / 60.0) + (latSec / 3600.0));
        lng = round(lngDeg + (lngMin / 60.0) + (lngSec / 3600.0));
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Coordinates)) return false;

        Coordinates that = (Coordinates) o;

        // Double.compare makes NaN equal to NaN and keeps 0.0 distinct from -0.0, which matches
        // the doubleToLongBits values used in hashCode.
        if (Double.compare(that.lat, lat) != 0) return false;
        return Double.compare(that.lng, lng) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lat);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // The output carries no hemisphere letters, so parseFromDecimalFormat returns null for it.
        return lat + "," + lng;
    }
}
