/*
 * Matches a string that starts with any of a set of prefixes; the factories build an immutable set
 * from one or several prefixes.
 */
package cz.sollania.portaro.matcher.string;

import cz.sollania.portaro.matcher.Matcher;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class PrefixStringMatcher implements Matcher<String> {
	
	@NonNull
	private final Set<String> prefixes;

	public static PrefixStringMatcher ofSingle(String prefix) {
		return new PrefixStringMatcher(Set.of(prefix));
	}
	
	public static PrefixStringMatcher ofAnyOf(String... s) {
		// Set.of throws on a duplicate or null prefix, so ofAnyOf("a", "a") fails at creation.
		return new PrefixStringMatcher(Set.of(s));
	}

	@Override
	public boolean matches(@NonNull String s) {
		return prefixes.stream().anyMatch(s::startsWith);
	}
}
