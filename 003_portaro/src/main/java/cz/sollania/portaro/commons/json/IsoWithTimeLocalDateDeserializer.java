/*
 * Deserializes a LocalDate from a JSON string holding an ISO date-time with an offset. The text is
 * parsed, reduced to an Instant so the written offset no longer matters, and then DateUtils gives
 * the calendar date in the shared Prague zone constant.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import cz.sollania.portaro.commons.util.DateUtils;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * Parses an ISO offset datetime and turns it into a local date in the Czech time zone.
 */
@Deprecated
public class IsoWithTimeLocalDateDeserializer extends JsonDeserializer<LocalDate> {

    public static final ZoneId CZECH_TIME_ZONE = ZoneId.of("Europe/Prague");

    @Override
    public LocalDate deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        // Text without an offset, such as a bare date, does not match ISO_OFFSET_DATE_TIME and
        // throws DateTimeParseException.
        Instant instant = Instant.from(DateTimeFormatter.ISO_OFFSET_DATE_TIME.parse(p.getText()));
        return DateUtils.instantToLocalDate(instant, CZECH_TIME_ZONE);
    }
}
