/*
 * Renders a DatetimeRange as a Postgres-style range literal with no zone offset. Each bound is
 * shown as wall-clock time in whatever zone the provider returns at the moment of conversion. An
 * EmptyDatetimeRange becomes the literal empty. Otherwise each present bound is cut to whole
 * microseconds, formatted and wrapped in double quotes, while an absent bound is written as
 * -infinity or infinity. The closing bracket is always ), so the upper bound is written as
 * exclusive.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.object.Provider;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.function.Function;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

import static cz.sollania.portaro.commons.util.ObjectUtil.elvis;
import static cz.sollania.portaro.commons.util.ObjectUtil.firstNotNull;

/**
 * Converts {@link DatetimeRange} to format required for Postgres ranges (affected by
 * the provided timezone).
 */
@AllArgsConstructor
public class DatetimeRangeToNoTimezonedStringConverter implements Converter<@NonNull DatetimeRange, @NonNull String>
{
    @NonNull
    private final Provider<ZoneId> timeZoneProvider;
    @NonNull
    private final DateTimeFormatter instantFormatter;

    /**
     * Internal and Postgres forms are the same here, so this only delegates.
     */
    public static DatetimeRangeToNoTimezonedStringConverter ofInternalFormat(
        final @NonNull Provider<ZoneId> timeZoneProvider
    )
    {
        return ofPostgresFormat(timeZoneProvider);
    }

    public static DatetimeRangeToNoTimezonedStringConverter ofPostgresFormat(
        final @NonNull Provider<ZoneId> timeZoneProvider
    )
    {
        return new DatetimeRangeToNoTimezonedStringConverter(
            timeZoneProvider,
            PostgresRangeFormatConstants.DATETIME_NOTZ_FORMAT
        );
    }

    @Override
    public @NonNull String convert(final @NonNull DatetimeRange range)
    {
        if (range instanceof EmptyDatetimeRange) {
            return "empty";
        }

        final Function<String, String> quote = DatetimeRangeToNoTimezonedStringConverter::quote;
        final String lower = firstNotNull(elvis(range.inclusiveFromDate(), quote.compose(this::formatInstant)), "-infinity");
        final String upper = firstNotNull(elvis(range.exclusiveToDate(), quote.compose(this::formatInstant)), "infinity");
        // A missing lower bound gets ( because an infinite end cannot be inclusive; a present one
        // gets [.
        return (range.inclusiveFromDate() == null ? "(" : "[")
            + lower
            + ","
            + upper
            + ")";
    }

    private String formatInstant(final Instant instant)
    {
        // Precision below the microsecond is dropped: 123456789 ns gives 123456 micros, which is
        // written back as 123456000 ns.
        var zdt = instant.atZone(timeZoneProvider.get());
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
