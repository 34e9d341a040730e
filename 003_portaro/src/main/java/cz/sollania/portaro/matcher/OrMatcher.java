/*
 * Matches a string when at least one of the given matchers accepts it.
 */
package cz.sollania.portaro.matcher;

import java.util.Collection;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class OrMatcher implements Matcher<String> {
    @NonNull
    private final Collection<? extends Matcher<String>> matchers;

    @Override
    public boolean matches(@NonNull String s) {
        // Stops at the first match; an empty collection matches nothing.
        return matchers.stream().anyMatch(matcher -> matcher.matches(s));
    }
}
