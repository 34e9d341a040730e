/*
 * Web resolver that ignores the request and returns what the wrapped provider supplies; instances
 * are created only through ofNonNullProvider.
 */
package cz.sollania.portaro.commons.web;

import cz.sollania.portaro.commons.object.Provider;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class RequestIgnoringWebResolver<V> implements WebResolver<V> {

	@NonNull
	private final Provider<@NonNull V> provider;


	public static <T> RequestIgnoringWebResolver<T> ofNonNullProvider(@NonNull Provider<@NonNull T> provider) {
		return new RequestIgnoringWebResolver<>(provider);
	}


	@Override
	public Optional<V> tryResolve(@NonNull HttpServletRequest request) {
		// Optional.of throws NullPointerException if the provider returns null, so this never
		// returns an empty Optional.
		return Optional.of(provider.get());
	}


}
