/*
 * Wraps a string provider so that each get hands the newly provided value to a saver before
 * returning it.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.Saver;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SavingProvider implements Provider<@NonNull String> {

	@NonNull
	private final Provider<@NonNull String> provider;
	@NonNull
	private final Saver<String> saver;

	@Override
	@NonNull
	public String get() {
		final String value = provider.get();
		// Saving comes first, so a failing saver keeps the value from being returned.
		saver.save(value);
		return value;
	}

}
