/*
 * Parses an ISO offset date-time string and returns the calendar day on which that instant falls
 * in the Europe/Prague zone.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

@Deprecated
public class IsoWithTimeLocalDateDeserializer extends JsonDeserializer<LocalDate> {

    public static final ZoneId CZECH_TIME_ZONE = ZoneId.of("Europe/Prague");

    @Override
    public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // The day follows Prague time, not the input's offset: 23:30 at offset Z in winter is
        // 00:30 the next day in Prague, so the next day is returned.
        Instant instant = Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(p.getText()));
        return instant.atZone(CZECH_TIME_ZONE).toLocalDate();
    }
}
