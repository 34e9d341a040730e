/*
 * Parses text of the form yyyy-MM@zone, which is the format ZonedYearMonthToStringConverter
 * writes, into a ZonedYearMonth.
 */
package cz.sollania.portaro.commons.date;

import java.time.YearMonth;
import java.time.ZoneId;

import org.springframework.core.convert.converter.Converter;

public class StringToZonedYearMonthConverter implements Converter<String, ZonedYearMonth> {

    @Override
    public ZonedYearMonth convert(String source) {
        // The split happens at the first '@'; bad text makes YearMonth.parse or ZoneId.of throw
        // DateTimeException.
        int zoneStart = source.indexOf('@');

        if (zoneStart < 0)
            throw new IllegalArgumentException("Invalid ZonedYearMonth format: " + source);

        String datePart = source.substring(0, zoneStart);
        String zonePart = source.substring(zoneStart + 1);

        YearMonth ym = YearMonth.parse(datePart);
        ZoneId zone = ZoneId.of(zonePart);

        return new ZonedYearMonth(ym, zone);
    }
}
