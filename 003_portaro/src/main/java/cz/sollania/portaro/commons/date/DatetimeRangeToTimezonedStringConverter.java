/*
 * Renders a DatetimeRange as a range literal whose bounds are formatted in the fixed zone
 * CommonsConstants.UTC, with the formatter chosen by the factory used. The empty range becomes
 * empty. Each present bound is cut to microseconds, formatted and double-quoted, and a null lower
 * or upper bound becomes -infinity or infinity. Output always ends with ), so the upper bound
 * stays exclusive, while the opening bracket depends on whether a lower bound exists.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.CommonsConstants;

import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.commons.util.ObjectUtil.elvis;
import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;

/**
 * Converts {@link DatetimeRange} to format required for Postgres ranges.
 */
@RequiredArgsConstructor
public class DatetimeRangeToTimezonedStringConverter implements Converter<@NonNull DatetimeRange, @NonNull String>
{
    @NonNull
    private final DateTimeFormatter instantFormatter;

    /**
     * Uses the ISO datetime format from CommonsConstants instead of the Postgres one, with the
     * same bracket and infinity layout.
     */
    public static DatetimeRangeToTimezonedStringConverter ofInternalFormat()
    {
        return new DatetimeRangeToTimezonedStringConverter(
            CommonsConstants.DATETIME_ISO_FORMAT
        );
    }

    public static DatetimeRangeToTimezonedStringConverter ofPostgresFormat()
    {
        return new DatetimeRangeToTimezonedStringConverter(
            PostgresRangeFormatConstants.DATETIME_TZ_FORMAT
        );
    }

    @Override
    public @NonNull String convert(final @NonNull DatetimeRange range)
    {
        if (range instanceof EmptyDatetimeRange) {
            return "empty";
        }

        final Function<String, String> quote = DatetimeRangeToTimezonedStringConverter::quote;
        final String lower = firstNotNull(elvis(range.inclusiveFromDate(), quote.compose(this::formatInstant)), "-infinity");
        final String upper = firstNotNull(elvis(range.exclusiveToDate(), quote.compose(this::formatInstant)), "infinity");
        return (range.inclusiveFromDate() == null ? "(" : "[")
            + lower
            + ","
            + upper
            + ")";
    }

    private String formatInstant(final Instant instant)
    {
        // Truncating to whole microseconds turns, for example, 987654321 ns into 987654000 ns.
        var zdt = instant.atZone(CommonsConstants.UTC);
        var nanos = zdt.getNano();
        var micros = nanos / 1000;
        zdt = zdt.withNano(micros * 1000);
        return instantFormatter.format(zdt);
    }

    private static String quote(final String s)
    {
        return "\"" + s + "\"";
    }
}
