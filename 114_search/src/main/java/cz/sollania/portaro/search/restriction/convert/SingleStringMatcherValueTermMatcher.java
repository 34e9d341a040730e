/*
 * Accepts a term only when its matcher is StartsWithWords or EqWords, its string value is not
 * null, and that value passes the given predicate. Any other matcher type never matches.
 */
package cz.sollania.portaro.search.restriction.convert;

import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;

import java.util.Optional;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SingleStringMatcherValueTermMatcher<FIELD> implements MatchingCompositeTermConverter.TermMatcher<FIELD> {
    @NonNull
    private final Predicate<String> isValueValidPredicate;

    /**
     * A null term raises NullPointerException. For example, with the predicate s -> s.length() >
     * 2, EqWords "abc" matches but Eq "abc" does not, because Eq is not handled.
     */
    public boolean matches(@NonNull Term<FIELD> term) {
        if (term == null) {
            throw new NullPointerException("term is marked non-null but is null");
        } else {
            return this.getValue(term).filter(this.isValueValidPredicate).isPresent();
        }
    }

    /**
     * A null matcher value becomes an empty Optional, so the predicate is never called with null.
     */
    private Optional<String> getValue(@NonNull Term<FIELD> term) {
        if (term == null) {
            throw new NullPointerException("term is marked non-null but is null");
        } else {
            if (term.getMatcher() instanceof StartsWithWords) {
                return Optional.ofNullable((String) ((StartsWithWords) term.getMatcher()).getValue());
            } else {
                return term.getMatcher() instanceof EqWords ? Optional.ofNullable(((EqWords) term.getMatcher()).getValue()) : Optional.empty();
            }
        }
    }
}
