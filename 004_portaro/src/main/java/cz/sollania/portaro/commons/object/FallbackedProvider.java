/*
 * Returns the primary provider's value, but switches to the fallback provider when the primary
 * throws a registered exception type, returns null while fallbackOnNull is set, or returns a value
 * the resolver predicate accepts. These conditions are switched on after construction by chained
 * calls that mutate this instance, and get checks them in that order.
 */
package cz.sollania.portaro.commons.object;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@RequiredArgsConstructor
public class FallbackedProvider<E> implements Provider<E> {

	public static <E> FallbackedProvider<E> ofStaticFallback(Provider<E> primary,
			E fallback) {
		return new FallbackedProvider<>(primary, StaticProvider.of(fallback));
	}

	@NonNull
	final Provider<E> primary;

	@NonNull
	final Provider<E> fallback;

	boolean fallbackOnNull = false;

	@NonNull
	final Set<Class<? extends Exception>> fallbackOnAnyOfExceptions = new HashSet<>(2);

	Predicate<@NonNull E> toDoFallbackResolver = null;

	public FallbackedProvider<E> fallbackOnNull() {
		fallbackOnNull = true;
		return this;
	}

	public FallbackedProvider<E> fallbackOnValue(@NonNull Predicate<@NonNull E> toDoFallbackResolver) {
		this.toDoFallbackResolver = toDoFallbackResolver;
		return this;
	}

	public FallbackedProvider<E> fallbackOnException() {
		return fallbackOnException(Exception.class);
	}

	public FallbackedProvider<E> fallbackOnException(@NonNull Class<? extends Exception> fallbackOnException) {
		fallbackOnAnyOfExceptions.add(fallbackOnException);
		return this;
	}

	@Override
	public E get() {
		E primaryValue;
		try {
			primaryValue = primary.get();
		} catch (Exception e) {
			// Types match by isInstance, so registering Exception.class covers every subclass. An
			// unmatched exception is rethrown unchanged, and since the set starts empty, nothing
			// falls back by default.
			if (fallbackOnAnyOfExceptions.stream()
					.anyMatch(fallbackException -> fallbackException.isInstance(e))) {
				return fallback.get();
			}
			throw e;
		}
		if (primaryValue == null) {
			if (fallbackOnNull) {
				return fallback.get();
			}
			return null;
		}
		// The resolver only ever sees non-null values, because null was handled above.
		if (toDoFallbackResolver != null && toDoFallbackResolver.test(primaryValue)) {
			return fallback.get();
		}

		return primaryValue;
	}

}
