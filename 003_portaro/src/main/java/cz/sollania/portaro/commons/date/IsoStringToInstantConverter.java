package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.time.Instant;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static java.lang.String.format;

/**
 * Parses an ISO-8601 instant string with Instant.parse and wraps any failure in a
 * ConversionException that quotes the input and keeps the original exception as its cause.
 */
@NoArgsConstructor
public class IsoStringToInstantConverter
    implements Converter<@NonNull String, @NonNull Instant>
{
    @Override
    public @NonNull Instant convert(final @NonNull String source)
    {
        // A null source is rejected by the Lombok check with a NullPointerException before this
        // block runs, so it is never wrapped.
        try {
            return Instant.parse(source);
        } catch (Exception e) {
            throw new ConversionException(
                format(
                    "Cannot convert \"%s\" to instant, given string is probably not ISO format",
                    source
                ),
                e
            );
        }
    }
}
