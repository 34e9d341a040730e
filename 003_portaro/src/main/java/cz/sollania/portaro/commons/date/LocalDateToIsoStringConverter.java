package cz.sollania.portaro.commons.date;

import java.time.LocalDate;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Writes a LocalDate in ISO yyyy-MM-dd form via toString, which prefixes a plus sign for years
 * above 9999.
 */
@NoArgsConstructor
public class LocalDateToIsoStringConverter
    implements Converter<LocalDate, String>
{
    @Override
    public String convert(final @NonNull LocalDate localDate)
    {
        return localDate.toString();
    }
}
