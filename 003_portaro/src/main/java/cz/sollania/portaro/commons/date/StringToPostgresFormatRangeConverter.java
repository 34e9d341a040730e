/*
 * Parses PostgreSQL-style range text such as "[a,b)" into a Range whose bounds are kept as
 * unparsed strings. The literal "empty" gives an empty Range. Otherwise the outer brackets set
 * inclusivity, the inner text is split at the first comma, and each side is trimmed, unquoted, and
 * turned into an absent value if it is an infinity. An inclusive upper bound is rewritten as an
 * exclusive one through the DatetimeIncrementer, so every non-empty result has an exclusive right
 * side. A finite lower bound must use "[".
 */
package cz.sollania.portaro.commons.date;

import java.beans.ConstructorProperties;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor(access = AccessLevel.PUBLIC, onConstructor = @__(@ConstructorProperties({"incrementer"})))
public class StringToPostgresFormatRangeConverter implements Converter<@NonNull String, StringToPostgresFormatRangeConverter.@NonNull Range> {

    // The bounds are raw strings, and an empty Optional means unbounded. When empty is true, every
    // other component is empty or false.
    public static record Range(
            Optional<String> left,
            boolean leftInclusive,
            Optional<String> right,
            boolean rightInclusive,
            boolean empty
    ) {
    }

    // Used only to move an inclusive upper bound one smallest step forward.
    @NonNull
    DatetimeIncrementer incrementer;

    @Override
    public @NonNull Range convert(@NonNull String input) {
        // The comparison is exact and case-sensitive, so any other spelling goes on to the bracket
        // checks.
        if ("empty".equals(input)) {
            return new Range(Optional.empty(), false,
                    Optional.empty(), false, true);
        }

        // This guard keeps the charAt and substring calls in range; "[]" passes it but then fails
        // the comma check.
        if (input.length() < 2)
            throw new IllegalArgumentException("Invalid datetime range literal (too short): " + input);

        boolean leftInclusive = parseLowerBracketIsInclusive(input);
        boolean rightInclusive = parseUpperBracketIsInclusive(input);

        String inside = input.substring(1, input.length() - 1);

        // Only the first comma splits the text, so everything after it, including any further
        // commas, becomes the right side.
        int comma = inside.indexOf(',');
        if (comma < 0)
            throw new IllegalArgumentException("Invalid datetime range literal (missing comma): " + input);

        String left = inside.substring(0, comma).trim();
        String right = inside.substring(comma + 1).trim();

        // Trimming happens before unquoting, so ("x","y"] yields x and y.
        left = unquote(left);
        right = unquote(right);

        // Both "-infinity" and "infinity" become null on either side, so "[-infinity,infinity)"
        // gives two absent bounds.
        @Nullable String from = parseBound(left);
        @Nullable String to = parseBound(right);

        // normalize "]" to ")" and increment bound if to exists
        rightInclusive = normalizeUpperBracket(to, rightInclusive);
        // For "[a,b]", to becomes the incremented b and the bracket becomes exclusive; for
        // "[a,infinity]", to stays null.
        @Nullable String normalizedTo = normalizeUpperBound(to, rightInclusive);
        if (normalizedTo != null)
            to = normalizedTo;

        // an exclusive lower bracket is only allowed with -infinity
        if (!leftInclusive && from != null)
            throw new IllegalArgumentException("Expected '[lower,...' or '(-infinity,...' datetime range, got: " + input);

        // The right side is always reported as exclusive, because any inclusive finite upper bound
        // has already been incremented.
        return new Range(Optional.ofNullable(from), leftInclusive, Optional.ofNullable(to),
                false, false);
    }

    private static boolean parseLowerBracketIsInclusive(@NonNull String input) {
        char l = input.charAt(0);
        if (l != '[' && l != '(')
            throw new IllegalArgumentException("Expected '[lower,...' or '(lower,...' datetime range, got: " + input);
        return l == '[';
    }

    private static boolean parseUpperBracketIsInclusive(@NonNull String input) {
        char r = input.charAt(input.length() - 1);
        if (r != ']' && r != ')')
            throw new IllegalArgumentException("Expected '...,upper]' or '...,upper)' datetime range, got: " + input);
        return r == ']';
    }

    private @Nullable String parseBound(String s) {
        // infinities are returned as null

        if ("-infinity".equals(s))
            return null;

        if ("infinity".equals(s))
            return null;

        return s;
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"')
            return s.substring(1, s.length() - 1);
        return s;
    }

    /**
     * @param rightBound     right bound as parsed from postgres range
     * @param rightInclusive whether the right bracket is inclusive
     * @return when the right bound exists and is inclusive, the bound incremented
     *         by the smallest step (usable as exclusive bound), else null
     */
    private @Nullable String normalizeUpperBound(
            @Nullable String rightBound,
            boolean rightInclusive
    ) {
        if (rightBound != null) {
            if (rightInclusive)
                return incrementer.incrementBySmallestStep(rightBound);
        }

        return null;
    }

    // An absent upper bound is always treated as exclusive, whatever bracket the text used.
    private boolean normalizeUpperBracket(@Nullable String rightBound, boolean rightInclusive) {
        if (rightBound == null)
            return false;
        return rightInclusive;
    }
}
