package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.object.Provider;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

/**
 * Parses a Postgres-style range literal whose bounds carry no zone into a DatetimeRange. A
 * StringToPostgresFormatRangeConverter first splits the text and reports whether it is empty. Each
 * bound string it yields is then read as a LocalDateTime with the configured formatter and pinned
 * to an instant in the zone the provider returns. Only the two instants reach DatetimeRange.of,
 * and absent bounds become null.
 */
@AllArgsConstructor
public class NoTimezonedStringToDatetimeRangeConverter implements Converter<@NonNull String, @NonNull DatetimeRange>
{
    @NonNull
    private final Provider<ZoneId> timezoneProvider;

    @NonNull
    private final DateTimeFormatter instantFormatter;

    @NonNull
    private final StringToPostgresFormatRangeConverter rangeConverter;

    /**
     * Internal and Postgres forms are the same here, so this only delegates.
     */
    public static NoTimezonedStringToDatetimeRangeConverter ofInternalFormat(
        final @NonNull Provider<ZoneId> timeZoneProvider
    )
    {
        return ofPostgresFormat(timeZoneProvider);
    }

    public static NoTimezonedStringToDatetimeRangeConverter ofPostgresFormat(
        final @NonNull Provider<ZoneId> timeZoneProvider
    )
    {
        // The range parser and its incrementer share the format and zone provider used by the
        // bound parsing below.
        return new NoTimezonedStringToDatetimeRangeConverter(
            timeZoneProvider,
            PostgresRangeFormatConstants.DATETIME_NOTZ_FORMAT,
            new StringToPostgresFormatRangeConverter(
                DatetimeIncrementer
                    .newNonTimezonedDatetimeIncrementer(
                        PostgresRangeFormatConstants.DATETIME_NOTZ_FORMAT,
                        timeZoneProvider
                    )
            )
        );
    }

    @Override
    public @NonNull DatetimeRange convert(final @NonNull String input)
    {
        // Use existing string->Range parser
        final var r = rangeConverter.convert(input);

        if (r.empty()) {
            return DatetimeRange.ofEmpty();
        }

        // Parse to non-timezoned LocalDateTime, then map to instants in the configured timezone
        final @Nullable Instant from = r.left().map(this::parseBound).orElse(null);
        final @Nullable Instant to = r.right().map(this::parseBound).orElse(null);

        return DatetimeRange.of(from, to);
    }

    private @Nullable Instant parseBound(final String s)
    {
        final LocalDateTime ldt = LocalDateTime.parse(s, instantFormatter);
        // When a daylight-saving shift makes a local time ambiguous, atZone picks the earlier
        // offset. A time that falls in a gap is shifted forward by the length of the gap.
        return ldt.atZone(timezoneProvider.get()).toInstant();
    }
}
