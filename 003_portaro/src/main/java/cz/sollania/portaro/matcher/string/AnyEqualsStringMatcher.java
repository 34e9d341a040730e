/*
 * Matches a string when it equals any member of a fixed set; ofSingle wraps one value in an
 * immutable set.
 */
package cz.sollania.portaro.matcher.string;

import cz.sollania.portaro.matcher.Matcher;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class AnyEqualsStringMatcher implements Matcher<String> {

	@NonNull
	private final Set<String> strings;
	
	public static AnyEqualsStringMatcher ofSingle(String userAgent) {
		return new AnyEqualsStringMatcher(Set.of(userAgent));
	}
	
	@Override
	public boolean matches(@NonNull String userAgent) {
		// Exact, case-sensitive equality; an empty set never matches.
		return strings.stream().anyMatch(userAgent::equals);
	}

}
