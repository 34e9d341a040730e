/*
 * Matches a string that contains any of a set of substrings, optionally ignoring case by lowering
 * both the stored infix and the input.
 */
package cz.sollania.portaro.matcher.string;

import cz.sollania.portaro.matcher.Matcher;

import java.util.Set;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class InfixStringMatcher implements Matcher<String> {
	
	@NonNull
	private final Set<String> infixes;
	
	private final boolean lowerCase;

	public static InfixStringMatcher ofSingleCaseInsensitive(String infix) {
		// The infix is lowered once here, so matches only lowers the input; for example "Bot" is
		// stored as "bot".
		return new InfixStringMatcher(Set.of(infix.toLowerCase()), true);
	}
	
	public static InfixStringMatcher ofSingle(String infix) {
		return new InfixStringMatcher(Set.of(infix), false);
	}
	
	@Override
	public boolean matches(@NonNull String s) {
		if (lowerCase) {
			s = s.toLowerCase();
		}
		final String finalInput = s;
		return infixes.stream().anyMatch(finalInput::contains);
	}

}
