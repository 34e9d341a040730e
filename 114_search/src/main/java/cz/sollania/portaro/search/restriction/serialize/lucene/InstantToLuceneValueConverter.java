/*
 * Formats an Instant as the index stores it: the wall-clock time in the Czech time zone, as
 * fourteen digits from year down to second.
 */
package cz.sollania.portaro.search.restriction.serialize.lucene;

import cz.sollania.portaro.CoreConstants;

import java.time.Instant;
import java.time.format.DateTimeFormatter;

import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Instant as indexed: local time of the Czech time zone, yyyyMMddHHmmss.
 */
public class InstantToLuceneValueConverter implements Converter<Instant, String> {

    /**
     * The zone is required because an Instant has no calendar fields, so without it the pattern's
     * year and hour fields cannot be formatted.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss").withZone(CoreConstants.CZECH_TIME_ZONE_ID);

    @Override
    public String convert(@NonNull Instant source) {
        return FORMAT.format(source);
    }
}
