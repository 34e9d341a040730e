/*
 * Formats a ZonedDate as its ISO date, then "@", then the zone id, which
 * StringToZonedDateConverter reads back.
 */
package cz.sollania.portaro.commons.date;

import org.springframework.core.convert.converter.Converter;

public class ZonedDateToStringConverter implements Converter<ZonedDate, String> {

    @Override
    public String convert(ZonedDate source) {
        return source.date() + "@" + source.zoneId().getId();
    }
}
