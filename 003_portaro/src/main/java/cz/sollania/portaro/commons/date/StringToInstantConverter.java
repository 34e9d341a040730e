/*
 * Parses a string into an Instant by trying each configured date-only formatter in order and
 * taking the start of that day in the zone returned by the time zone provider. If no formatter
 * matches and the ISO fallback is enabled, the whole string is passed to an
 * IsoStringToInstantConverter. If nothing succeeds, a ConversionException lists the allowed
 * formats and carries the first formatter's parse error as its cause. Instances are created only
 * through the two static factories, which fix the format list and the fallback flag.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.convert.ConversionException;
import cz.sollania.portaro.commons.object.Provider;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.core.convert.converter.Converter;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(access = AccessLevel.PRIVATE, onConstructor = @__(@ConstructorProperties({"timeZoneProvider", "dateFormatsToTry", "withIsoFallback"})))
public class StringToInstantConverter implements Converter<@NonNull String, @NonNull Instant> {

    @NonNull
    Provider<ZoneId> timeZoneProvider;

    @NonNull
    List<DateTimeFormatter> dateFormatsToTry;

    @NonNull
    IsoStringToInstantConverter isoFallback = new IsoStringToInstantConverter();

    // When true, convert tries isoFallback after every formatter has failed, and ISO_INSTANT is
    // added to the formats named in the error message.
    boolean withIsoFallback;

    public static StringToInstantConverter withIsoFallback(@NonNull Provider<ZoneId> timeZoneProvider, DateTimeFormatter... dateFormatsToTry) {
        return new StringToInstantConverter(timeZoneProvider, List.of(dateFormatsToTry), true);
    }

    public static StringToInstantConverter withoutIsoFallback(@NonNull Provider<ZoneId> timeZoneProvider, DateTimeFormatter... dateFormatsToTry) {
        return new StringToInstantConverter(timeZoneProvider, List.of(dateFormatsToTry), false);
    }

    @Override
    public @NonNull Instant convert(@NonNull String source) {
        // The zone is read once per call, so a provider whose zone changes affects later
        // conversions but not one already in progress.
        ZoneId zoneId = timeZoneProvider.get();
        Exception e = null;

        for (DateTimeFormatter dateFormat : dateFormatsToTry) {
            try {
                LocalDate parsedDate = LocalDate.parse(source, dateFormat);
                // Only a date is parsed, so the instant is local midnight; for example, in a zone
                // at UTC+2, day D becomes 22:00 UTC on the day before D.
                LocalDateTime localDateTime = parsedDate.atStartOfDay();
                ZonedDateTime zonedDateTime = localDateTime.atZone(zoneId);
                return zonedDateTime.toInstant();
            } catch (DateTimeParseException ex) {
                // Only the first failure is kept, so the cause always belongs to the first
                // formatter in the list; with an empty list the cause stays null.
                if (e == null)
                    e = ex;
            }
        }

        if (withIsoFallback) {
            try {
                // A null result is turned into an exception that the catch swallows, so the call
                // then falls through to the ConversionException.
                return Objects.requireNonNull(isoFallback.convert(source));
            } catch (Exception ignored) {
            }
        }

        String allowedFormats = Stream.concat(dateFormatsToTry.stream(), withIsoFallback ? Stream.of(DateTimeFormatter.ISO_INSTANT) : Stream.empty())
                .map(Object::toString)
                .collect(Collectors.joining(","));

        throw new ConversionException(String.format("Cannot convert \"%s\" to instant, probably wrong or unsupported format (allowed formats: %s)",
                source, allowedFormats), e);
    }
}
