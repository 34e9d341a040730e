/*
 * Formats a DateRange as range text of the form "[lo,hi)" without spaces, or as "empty". The
 * converter has no state, so ofInternalFormat and ofPostgresFormat both return a fresh instance
 * that gives identical output.
 */
package cz.sollania.portaro.commons.date;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

@NoArgsConstructor
public class DateRangeToStringConverter implements Converter<@NonNull DateRange, @NonNull String> {

    public static DateRangeToStringConverter ofInternalFormat() {
        return ofPostgresFormat();
    }

    public static DateRangeToStringConverter ofPostgresFormat() {
        return new DateRangeToStringConverter();
    }

    @Override
    public @NonNull String convert(@NonNull DateRange range) {
        if(range.empty()){
            return "empty";
        }else {
            final char leftBracket = range.lowerInclusive() ? '[' : '(';
            final char rightBracket = range.upperInclusive() ? ']' : ')';
            // Null ends become the words -infinity and infinity. Bounded ends use
            // LocalDate.toString, the ISO year-month-day form.
            final String lo = range.lower() == null ? "-infinity" : range.lower().toString();
            final String hi = range.upper() == null ? "infinity" : range.upper().toString();
            return leftBracket + lo + "," + hi + rightBracket;
        }
    }
}
