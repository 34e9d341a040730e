package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.object.Provider;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Formats an Instant as text by placing it in the zone the provider returns on each call and then
 * applying the configured formatter, so a changed zone affects later conversions. Which fields
 * appear depends wholly on that formatter.
 */
@AllArgsConstructor
public class InstantToStringConverter implements Converter<@NonNull Instant, @NonNull String>
{
    @NonNull
    private final Provider<ZoneId> timeZoneProvider;
    @NonNull
    private final DateTimeFormatter dateFormat;

    @Override
    public @NonNull String convert(final @NonNull Instant source)
    {
        final var zonedDateTime = source.atZone(this.timeZoneProvider.get());
        return this.dateFormat.format(zonedDateTime);
    }
}
