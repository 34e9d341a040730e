/*
 * Advances a formatted datetime string by one unit of its finest written precision and formats the
 * result with the same formatter. incrementBySmallestStep parses once, then tries fractional
 * seconds, whole seconds, day and month in that order, and the first usable field sets the step.
 * With a time part, the zone comes from the parsed offset if there is one, otherwise from the
 * provider. Only the non-timezoned factory supplies a provider, so an incrementer from the
 * timezoned factory fails on timed strings without an offset.
 */
package cz.sollania.portaro.commons.date;

import cz.sollania.portaro.commons.object.Provider;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;
import org.springframework.util.Assert;

/**
 * Incrementer parsed datetimes in accordance to postgres time[Tz] datatypes.
 * Notes:
 * -Date without time part is incremented to the next.
 * -Timezone is used from datetime postfix, otherwise from provider set to NonTimezoned factory method.
 * -Returned datetime string is always in same format.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class DatetimeIncrementer {

    /**
     * Captures the digits after a dot and matches to the end of the string. The number of captured
     * digits gives the precision that the step follows.
     */
    private final static Pattern SECOND_FRACTION = Pattern.compile("\\.(\\d+).*?$");

    /**
     * Use when in datetimeString is timezone declared.
     */
    @NonNull
    public static DatetimeIncrementer newTimezonedDatetimeIncrementer(@NonNull DateTimeFormatter dateTimeFormatter){
        return new DatetimeIncrementer(dateTimeFormatter, null);
    }

    /**
     * Use when datetimeStrings does NOT have timezone, and you want it to contain timezone in your format.
     * @param timezoneProvider provides ZoneId to set as timezone if not specified in datetimeString.
     */
    @NonNull
    public static DatetimeIncrementer newNonTimezonedDatetimeIncrementer(@NonNull DateTimeFormatter dateTimeFormatter, @NonNull Provider<ZoneId> timezoneProvider){
        return new DatetimeIncrementer(dateTimeFormatter, timezoneProvider);
    }

    @NonNull
    private final DateTimeFormatter dateTimeFormatter;
    private final @Nullable Provider<ZoneId> timezoneProvider;

    @NonNull
    public String incrementBySmallestStep(@NonNull String datetimeString){
        final TemporalAccessor parsed = dateTimeFormatter.parse(datetimeString);

        if(parsed.isSupported(ChronoField.NANO_OF_SECOND)){
            final Matcher nanosPart = SECOND_FRACTION.matcher(datetimeString);
            if(nanosPart.find()){
                final String secondFraction = nanosPart.group(1);
                final long parsedNanos = parsed.getLong(ChronoField.NANO_OF_SECOND);

                // Example: the fraction "123" has 3 digits, so decimalCountToNanos is 6, base is
                // 1_000_000 and incomingNanos is 123_000_000. The step added later is base
                // nanoseconds, one unit of the last written digit.
                final int decimalCountToNanos = 9 - secondFraction.length();
                final long base = (long) Math.pow(10, decimalCountToNanos);
                final long incomingNanos = Long.parseLong(secondFraction) * base;
                // Checks that the regex captured the same fraction the formatter parsed. A
                // mismatch makes Spring's Assert throw IllegalArgumentException.
                Assert.isTrue(incomingNanos == parsedNanos, () -> "Found fraction string and parsed nanoseconds are not equal! String: %s, Parsed long: %d".formatted(secondFraction, parsedNanos));

                final ZonedDateTime temporal;
                // An offset in the string takes precedence. The provider is used only when there
                // is no offset, and a null provider then makes requireNonNull throw
                // NullPointerException with the message below.
                if(parsed.isSupported(ChronoField.OFFSET_SECONDS)){
                    temporal = LocalDateTime.from(parsed).atZone(ZoneOffset.ofTotalSeconds(parsed.get(ChronoField.OFFSET_SECONDS)));
                }else {
                    temporal = LocalDateTime.from(parsed).atZone(Objects.requireNonNull(timezoneProvider, () -> "Tried to parse datetime %s without timezone and timezone provider is not specified!".formatted(datetimeString)).get());
                }

                // For an all-nines fraction such as ".999", the result is the next whole second
                // with nanoseconds set to zero.
                final boolean isMaximal = secondFraction.chars().allMatch(ch -> ch == '9');
                if(isMaximal) {
                    return dateTimeFormatter.format(temporal.plusSeconds(1).withNano(0));
                }else {
                    // Under the example above, ".123" becomes ".124".
                    return dateTimeFormatter.format(temporal.plusNanos(base));
                }
            }
        }
        // Reached when the formatter has no nano field or the string has no dotted fraction, so
        // the step is one second.
        if(parsed.isSupported(ChronoField.SECOND_OF_MINUTE)){
            final ZonedDateTime temporal;
            if(parsed.isSupported(ChronoField.OFFSET_SECONDS)){
                temporal = LocalDateTime.from(parsed).atZone(ZoneOffset.ofTotalSeconds(parsed.get(ChronoField.OFFSET_SECONDS)));
            }else {
                temporal = LocalDateTime.from(parsed).atZone(Objects.requireNonNull(timezoneProvider, () -> "Tried to parse datetime %s without timezone and timezone provider is not specified!".formatted(datetimeString)).get());
            }
            return dateTimeFormatter.format(temporal.plusSeconds(1));
        }
        // A date-only string steps by one day as a LocalDate, with no zone and no provider needed.
        // A month-only string steps by one month as a YearMonth.
        if(parsed.isSupported(ChronoField.DAY_OF_MONTH)){
            final LocalDate temporal = LocalDate.from(parsed);
            return dateTimeFormatter.format(temporal.plusDays(1));
        }
        if(parsed.isSupported(ChronoField.MONTH_OF_YEAR)){
            final YearMonth temporal = YearMonth.from(parsed);
            return dateTimeFormatter.format(temporal.plusMonths(1));
        }

        // Strings that resolve none of these fields, such as a bare year, end here.
        throw new UnsupportedOperationException("This datetime string was not accounted for incrementing: %s".formatted(
                datetimeString));
    }

}
