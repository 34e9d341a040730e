/*
 * Wraps a supplier so that get either returns a non-null value or throws the exception built by
 * the exception provider.
 */
package cz.sollania.portaro.commons.object;

import java.util.Objects;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal = true)
@RequiredArgsConstructor
public class NotNullProvider<V> implements Provider<V> {

	@NonNull
	private final Supplier<V> delegate;
	@NonNull
	private final Provider<? extends RuntimeException> exceptionProvider;

	@Override
	public V get() {
		V value = delegate.get();
		if (Objects.isNull(value)) {
			// The exception is created only on the null path, so a non-null value never touches
			// the exception provider.
			throw exceptionProvider.get();
		}
		return value;
	}

	/**
	 * This provider already checks for null, so it returns itself instead of wrapping again.
	 */
	@Override
	public Provider<@NonNull V> throwingWhenNull() {
		return this;
	}

}
