package cz.sollania.portaro.commons.date;

import java.time.LocalDate;

import lombok.NoArgsConstructor;
import lombok.NonNull;

import org.springframework.core.convert.converter.Converter;

/**
 * Converts a PostgreSQL date range literal into {@link DateRange}.
 *
 * <p>
 * Accepted formats:
 * <ul>
 *   <li>{@code empty}</li>
 *   <li>{@code [from,to)}, {@code (from,to]}, {@code (from,to)}, {@code [from,to]}</li>
 * </ul>
 *
 * <p>
 * Notes:
 * <ul>
 *   <li>Bounds are parsed as {@link LocalDate} using ISO-8601 format (e.g. {@code 2026-01-01}).</li>
 *   <li>{@code -infinity}, {@code infinity} and empty bounds are unbounded and
 *       result in {@code null} on the respective side.</li>
 * </ul>
 */
@NoArgsConstructor
public class StringToDateRangeConverter implements Converter<@NonNull String, @NonNull DateRange>
{
    public static StringToDateRangeConverter ofInternalFormat()
    {
        // We define 'internal' to represent a DateRange as it is in Postgres, so...
        return ofPostgresFormat();
    }

    public static StringToDateRangeConverter ofPostgresFormat()
    {
        return new StringToDateRangeConverter();
    }

    @Override
    public @NonNull DateRange convert(final @NonNull String txt)
    {
        // The exact word "empty" is required. Other whitespace or letter case falls through to
        // bracket parsing.
        if (txt.equals("empty")) {
            return DateRange.ofEmpty();
        }

        // Assumes the text has at least two characters and a comma. Shorter or comma-less text
        // throws an index exception.
        final char l = txt.charAt(0);
        final char r = txt.charAt(txt.length() - 1);
        // Any character other than the square bracket counts as an exclusive bound.
        final boolean li = l == '[';
        final boolean ui = r == ']';

        final String inside = txt.substring(1, txt.length() - 1);
        final int comma = inside.indexOf(',');
        // Only the first comma splits the bounds, and surrounding spaces are trimmed.
        final String left = inside.substring(0, comma).trim();
        final String right = inside.substring(comma + 1).trim();

        final LocalDate lo = parseBound(left);
        final LocalDate hi = parseBound(right);

        return DateRange.of(lo, hi, li, ui);
    }

    private static LocalDate parseBound(final String s)
    {
        // Empty or infinite bounds mean an unbounded side
        if (s.equals("-infinity") || s.isEmpty()) {
            return null;
        }

        if (s.equals("infinity")) {
            return null;
        }

        return LocalDate.parse(s);
    }
}
