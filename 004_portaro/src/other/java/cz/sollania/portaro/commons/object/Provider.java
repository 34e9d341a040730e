package cz.sollania.portaro.commons.object;

import java.time.Duration;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import lombok.NonNull;

/**
 * Conatiner object that wraps insatnce to provide it on demand
 *
 * @param <V> The value type
 */
public interface Provider<V> extends Supplier<V> {

	@Override
	V get();

	/**
	 * Get another provider that returns provider's result in a Optional
	 *
	 * @return the optional provider (producing empty optional when original value is null)
	 */
	default Provider<Optional<V>> optionally() {
		// A null value from get becomes an empty Optional instead of being passed on.
		return () -> Optional.ofNullable(get());
	}

	/**
	 * The wrapper throws NullPointerException with a fixed message when this provider returns
	 * null.
	 */
	default Provider<@NonNull V> throwingWhenNull() {
		return new NotNullProvider<>(
				this,
				() -> new NullPointerException("Value returned by provider is null")
		);
	}

	default <NEXT> Provider<NEXT> andThen(@NonNull final Function<@NonNull V, ? extends NEXT> after) {
		// Because of this wrapper, after is never applied to null; a null intermediate throws
		// instead.
		final Provider<@NonNull V> nonNullThis = this.throwingWhenNull();
		return () -> {
			final @NonNull V intermediate = nonNullThis.get();
			return after.apply(intermediate);
		};
	}

	default <NEXT> Provider<NEXT> andThenFastReturningNull(@NonNull final Function<@NonNull V, ? extends NEXT> after) {
		return () -> {
			// Unlike andThen, a null intermediate returns null and after is skipped.
			final V intermediate = get();
			if (intermediate == null) {
				return null;
			}
			return after.apply(intermediate);
		};
	}

	/**
	 * Get cached version of this provider.
	 *
	 * @return the cached provider
	 */
	default CachedProvider<@NonNull V> cached() {
		return new CachedProvider<>(this);
	}

	/**
	 * Get cached version of this provider whose cached value is valid for given TTL.
	 *
	 * @param ttl the TTL duration
	 *
	 * @return the valid-value-cached provider
	 */
	default TtlCachedProvider<@NonNull V> cached(final Duration ttl) {
		return TtlCachedProvider.of(this, ttl);
	}

}
