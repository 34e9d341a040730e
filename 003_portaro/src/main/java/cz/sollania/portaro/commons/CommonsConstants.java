/*
 * Shared time constants: the UTC zone, a static provider of it, and the ISO offset date-time
 * format.
 */
package cz.sollania.portaro.commons;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.StaticProvider;

import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class CommonsConstants {

    public static final ZoneId UTC = ZoneOffset.UTC;

    /**
     * For code that asks a Provider for the zone instead of taking a ZoneId.
     */
    public static final Provider<ZoneId> UTC_ZONE_PROVIDER = StaticProvider.of(UTC);

    /**
     * ISO datum a čas s časovou zónou, např. 2024-05-01T10:15:30Z
     */
    public static final DateTimeFormatter DATETIME_ISO_FORMAT = DateTimeFormatter.ISO_OFFSET_DATE_TIME;
}
