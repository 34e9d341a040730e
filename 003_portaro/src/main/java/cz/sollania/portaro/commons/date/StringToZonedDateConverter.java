/*
 * Parses text of the form date@zone, which is the format ZonedDateToStringConverter writes, into a
 * ZonedDate.
 */
package cz.sollania.portaro.commons.date;

import java.time.LocalDate;
import java.time.ZoneId;

import org.springframework.core.convert.converter.Converter;

public class StringToZonedDateConverter implements Converter<String, ZonedDate> {

    @Override
    public ZonedDate convert(String source) {
        // The split happens at the first '@'; bad date or zone text makes LocalDate.parse or
        // ZoneId.of throw DateTimeException.
        int zoneStart = source.indexOf('@');

        if (zoneStart < 0)
            throw new IllegalArgumentException("Invalid ZonedDate format: " + source);

        String datePart = source.substring(0, zoneStart);
        String zonePart = source.substring(zoneStart + 1);

        LocalDate ym = LocalDate.parse(datePart);
        ZoneId zone = ZoneId.of(zonePart);

        return new ZonedDate(ym, zone);
    }
}
