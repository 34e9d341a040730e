package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.convert.ConversionException;

import java.time.LocalDate;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static java.lang.String.format;

/**
 * Parses a yyyy-MM-dd string into a LocalDate via LocalDate.parse, which accepts no time or zone
 * part. Any failure becomes a ConversionException that names the input and keeps the parse error
 * as its cause.
 */
@NoArgsConstructor
public class IsoStringToLocalDateConverter
    implements Converter<String, LocalDate>
{
    @Override
    public LocalDate convert(final @NonNull String source)
    {
        try {
            return LocalDate.parse(source);
        } catch (Exception e) {
            throw new ConversionException(
                format(
                    "Cannot convert \"%s\" to LocalDate, given string is probably not ISO format",
                    source
                ),
                e
            );
        }
    }
}
