package cz.sollania.portaro.commons.date;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

/**
 * Supposing local date has no time info, so it is formatted only as date
 * (as described by date format).
 */
@RequiredArgsConstructor
public class LocalDateToStringConverter
    implements Converter<@NonNull LocalDate, @NonNull String>
{
    /**
     * The formatter must not need time fields, because a LocalDate has none.
     */
    @NonNull
    private final DateTimeFormatter dateFormat;

    @Override
    public @NonNull String convert(final @NonNull LocalDate source)
    {
        return this.dateFormat.format(source);
    }
}
