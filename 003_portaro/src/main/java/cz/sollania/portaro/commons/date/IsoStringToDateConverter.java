package cz.sollania.portaro.commons.date;

import java.util.Date;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static java.util.Objects.requireNonNull;

/**
 * Parses an ISO instant string into a java.util.Date by delegating to its own
 * IsoStringToInstantConverter, so malformed input surfaces as that converter's
 * ConversionException.
 */
@NoArgsConstructor
public class IsoStringToDateConverter
    implements Converter<String, Date>
{
    @NonNull
    private final IsoStringToInstantConverter isoStringToInstantConverter = new IsoStringToInstantConverter();

    @Override
    public Date convert(final @NonNull String source)
    {
        var instant = this.isoStringToInstantConverter.convert(source);
        // Date.from throws IllegalArgumentException for instants beyond the millisecond range of
        // Date.
        return Date.from(requireNonNull(instant));
    }
}
