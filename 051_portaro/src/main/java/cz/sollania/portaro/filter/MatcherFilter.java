/*
 * Filter that asks one matcher about the subject and returns one of two preset results. The
 * results are fixed at construction, so each call with the same outcome returns the same
 * FilterResult instance. The two factories cover deciding on a match and passing the subject to
 * the next filter otherwise.
 */
package cz.sollania.portaro.filter;

import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.matcher.Matcher;

import lombok.Getter;
import lombok.NonNull;

/**
 * Filtr, který podle toho, zda předmět vyhovuje matcheru, vrátí jedno ze dvou rozhodnutí.
 */
@Getter
public class MatcherFilter<E> extends IdentifiedFilter<E> {

    @NonNull private final Matcher<E> matcher;
    @NonNull private final FilterResult resultOnMatch;
    @NonNull private final FilterResult resultOnNotMatch;

    public MatcherFilter(@NonNull Integer id, @NonNull Matcher<E> matcher, @NonNull FilterResult resultOnMatch, @NonNull FilterResult resultOnNotMatch) {
        super(id);
        this.matcher = matcher;
        this.resultOnMatch = resultOnMatch;
        this.resultOnNotMatch = resultOnNotMatch;
    }

    /**
     * The deny reason is fixed when the filter is built and is the same for every matching
     * subject.
     */
    public static <E> MatcherFilter<E> ofDenyOnMatchElseNext(@NonNull Integer id, @NonNull Matcher<E> matcher, @NonNull Text denyReason) {
        return new MatcherFilter<>(id, matcher, FilterResult.deny(denyReason), FilterResult.next());
    }

    public static <E> MatcherFilter<E> ofAllowOnMatchElseNext(@NonNull Integer id, @NonNull Matcher<E> matcher) {
        return new MatcherFilter<>(id, matcher, FilterResult.allow(), FilterResult.next());
    }

    @Override
    public FilterResult filter(@NonNull E subject) {
        return matcher.matches(subject) ? resultOnMatch : resultOnNotMatch;
    }

    @Override
    public String toString() {
        // Shows the decisions only, not a deny message, e.g. "MatcherFilter{5: m -> DENY else
        // NEXT}".
        return "MatcherFilter{" + getId() + ": " + matcher + " -> " + resultOnMatch.decision() + " else " + resultOnNotMatch.decision() + "}";
    }
}
