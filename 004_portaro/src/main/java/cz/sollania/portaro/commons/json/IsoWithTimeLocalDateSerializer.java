/*
 * Writes a LocalDate as a full ISO offset date-time string at the start of that day in the
 * Europe/Prague zone, so a date-only value carries a time and an offset in JSON.
 */
package cz.sollania.portaro.commons.json;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

@Deprecated
public class IsoWithTimeLocalDateSerializer extends StdSerializer<LocalDate> {

    public static final ZoneId CZECH_TIME_ZONE = ZoneId.of("Europe/Prague");

    public IsoWithTimeLocalDateSerializer() {
        super(LocalDate.class);
    }

    @Override
    public void serialize(LocalDate value, JsonGenerator gen, SerializerProvider sp) throws IOException {
        // atStartOfDay applies the zone's rules, so the written offset differs between winter and
        // summer dates.
        ZonedDateTime zonedDateTime = value.atStartOfDay(CZECH_TIME_ZONE);
        String string = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(zonedDateTime);
        gen.writeString(string);
    }
}
