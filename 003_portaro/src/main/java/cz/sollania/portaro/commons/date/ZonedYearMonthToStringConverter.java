/*
 * Formats a ZonedYearMonth as yyyy-MM, then "@", then the zone id, which
 * StringToZonedYearMonthConverter reads back.
 */
package cz.sollania.portaro.commons.date;

import org.springframework.core.convert.converter.Converter;

public class ZonedYearMonthToStringConverter implements Converter<ZonedYearMonth, String> {

    @Override
    public String convert(ZonedYearMonth source) {
        return source.yearmonth() + "@" + source.zoneId().getId();
    }
}
