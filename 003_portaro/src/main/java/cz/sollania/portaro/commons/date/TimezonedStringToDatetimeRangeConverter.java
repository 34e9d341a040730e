/*
 * Converts range text into a DatetimeRange in two stages. StringToPostgresFormatRangeConverter
 * first validates the brackets and returns bound strings, with an inclusive upper bound already
 * incremented. Each bound that is present is then parsed with instantFormatter as a ZonedDateTime
 * and turned into an Instant. Both factories build the incrementer on the same formatter used for
 * parsing, so an incremented bound stays parseable.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.CommonsConstants;

import java.beans.ConstructorProperties;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(access = AccessLevel.PUBLIC, onConstructor = @__(@ConstructorProperties({"instantFormatter", "rangeConverter"})))
public class TimezonedStringToDatetimeRangeConverter implements Converter<@NonNull String, @NonNull DatetimeRange> {

    @NonNull
    DateTimeFormatter instantFormatter;

    @NonNull
    StringToPostgresFormatRangeConverter rangeConverter;

    // Both the parsing and the incrementing use CommonsConstants.DATETIME_ISO_FORMAT.
    public static TimezonedStringToDatetimeRangeConverter ofInternalFormat() {
        return new TimezonedStringToDatetimeRangeConverter(
                CommonsConstants.DATETIME_ISO_FORMAT,
                new StringToPostgresFormatRangeConverter(DatetimeIncrementer.newTimezonedDatetimeIncrementer(CommonsConstants.DATETIME_ISO_FORMAT))
        );
    }

    public static TimezonedStringToDatetimeRangeConverter ofPostgresFormat() {
        return new TimezonedStringToDatetimeRangeConverter(
                PostgresRangeFormatConstants.DATETIME_TZ_FORMAT,
                new StringToPostgresFormatRangeConverter(DatetimeIncrementer.newTimezonedDatetimeIncrementer(PostgresRangeFormatConstants.DATETIME_TZ_FORMAT))
        );
    }

    @Override
    public @NonNull DatetimeRange convert(@NonNull String input) {
        StringToPostgresFormatRangeConverter.Range r = rangeConverter.convert(input);

        // The literal "empty" becomes DatetimeRange.ofEmpty rather than a range with two null
        // bounds.
        if (r.empty())
            return DatetimeRange.ofEmpty();

        // The inclusivity flags are not read, because the range converter only allows an exclusive
        // lower bound when it is -infinity, and it always returns an exclusive upper bound; an
        // absent side becomes null.
        @Nullable Instant from = r.left().map(this::parseBound).orElse(null);
        @Nullable Instant to = r.right().map(this::parseBound).orElse(null);

        return DatetimeRange.of(from, to);
    }

    private @Nullable Instant parseBound(String s) {
        // The formatter must provide zone or offset information, otherwise parse throws
        // DateTimeParseException.
        ZonedDateTime ldt = ZonedDateTime.parse(s, instantFormatter);

        return ldt.toInstant();
    }
}
