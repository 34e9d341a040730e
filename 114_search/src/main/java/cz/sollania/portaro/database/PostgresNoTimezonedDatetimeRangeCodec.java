/*
 * Converts DatetimeRange values to and from PostgreSQL tsrange text by turning each Instant bound
 * into a local date-time in the provider's zone and back. Writing emits "empty" or a half-open
 * quoted range from PostgresRanges; reading splits the text with PostgresRanges.parse and leaves
 * unbounded ends null. The zone is read at every conversion, so a value round-trips only if both
 * directions see the same zone.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.date.DatetimeRange;
import cz.sollania.portaro.commons.object.Provider;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * {@link DatetimeRange} as a PostgreSQL tsrange (timestamps without time zone); the bounds are
 * local times in the time zone of the database columns.
 */
@RequiredArgsConstructor(staticName = "of")
public class PostgresNoTimezonedDatetimeRangeCodec implements DatabaseObjectCodec<DatetimeRange, Object> {

    /**
     * For parsing, date and time may be separated by a space, as PostgreSQL prints, or by 'T', and
     * fractional seconds are optional, e.g. "2020-01-01 10:00:00.5".
     */
    private static final DateTimeFormatter BOUND_FORMAT = new DateTimeFormatterBuilder()
            .append(DateTimeFormatter.ISO_LOCAL_DATE)
            .optionalStart().appendLiteral(' ').optionalEnd()
            .optionalStart().appendLiteral('T').optionalEnd()
            .append(DateTimeFormatter.ISO_LOCAL_TIME)
            .toFormatter();

    @NonNull private final Provider<@NonNull ZoneId> columnsTimeZoneProvider;

    @Override
    public @NonNull Object toDatabaseObject(@NonNull DatetimeRange value) {
        if (value.empty()) {
            return PostgresRanges.pgObject("tsrange", "empty");
        }
        return PostgresRanges.pgObject("tsrange", PostgresRanges.format(text(value.inclusiveFromDate()), text(value.exclusiveToDate())));
    }

    private @Nullable String text(@Nullable Instant instant) {
        // Example: in zone Europe/Prague the instant 2020-01-01T09:00:00Z becomes local 2020-01-01
        // 10:00; a null end stays null, so format leaves it blank.
        return instant == null ? null : LocalDateTime.ofInstant(instant, columnsTimeZoneProvider.get()).format(BOUND_FORMAT);
    }

    @Override
    public @NonNull DatetimeRange fromDatabaseObject(@NonNull Object object) {
        return fromString(PostgresRanges.textOf(object));
    }

    @Override
    public @NonNull DatetimeRange fromString(@NonNull String value) {
        String[] bounds = PostgresRanges.parse(value);
        if (bounds == null) {
            return DatetimeRange.ofEmpty();
        }
        return DatetimeRange.of(parse(bounds[0]), parse(bounds[1]));
    }

    private @Nullable Instant parse(@Nullable String bound) {
        // atZone takes the earlier offset for a local time that occurs twice in an autumn overlap
        // and moves a time in a spring gap forward, so such bounds may not map back to the instant
        // written.
        return bound == null ? null : LocalDateTime.parse(bound, BOUND_FORMAT).atZone(columnsTimeZoneProvider.get()).toInstant();
    }
}
