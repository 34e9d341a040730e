package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.Text;

import jakarta.annotation.Nullable;

import java.time.Duration;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Muže to být další duplikát {@link Supplier}u, ale měl by být mnohem konkrétnější.
 *
 * @param <V> Návratový typ funkce.
 */
public interface Provider<V> extends Supplier<V> {

	static <V> @NonNull Provider<V> of(final @NonNull Supplier<V> provider) {
		Objects.requireNonNull(provider, "provider is marked non-null but is null");
		// Adapts any Supplier by method reference; each call to get() reaches the supplier.
		return provider::get;
	}

	/**
	 * Pokud je nastřelený obsah <code>null</code>,
	 * tak {@link Provider}, jehož volání získá daný obsah, vrátí <code>Optional.empty()</code>
	 */
	default Provider<Optional<V>> optionally() {
		return new OptionalProvider<>(this);
	}

	/**
	 * Pokud je nastřelený obsah <code>null</code>,
	 * tak {@link Provider}, jehož volání získá daný obsah, bude volat <code>throw {@link MissingValueException}</code>
	 */
	default Provider<@NonNull V> throwingWhenNull() {
		// The exception is created only when a null value is actually returned.
		return new NotNullProvider<>(this, () -> new MissingValueException("Value returned by provider is null"));
	}

	/**
	 * Pokud je obsah validní (tj. podle <code>validator.test(value) == false</code>), vrácí jej,
	 * jinak volá <code>throw {@link IllegalStateException}</code>
	 */
	default Provider<@NonNull V> invalidWhen(final Predicate<@NonNull V> validator) {
		// Throws when the validator returns true, the opposite of toEnabledAsserter.
		return ValidatingProvider.invalidWhen(this,
			validator,
			source -> new IllegalStateException("Invalid value %s".formatted(source)));
	}

	/**
	 * Pokud je obsah validní (tj. podle <code>validator.test(value) == true</code>), vrácí jej,
	 * jinak volá <code>throw {@link FeatureNotEnabledException}</code>
	 */
	default Asserter<? extends FeatureNotEnabledException> toEnabledAsserter(
		final Predicate<@NonNull V> validator,
		final @NonNull String featureName, final @Nullable Text text) {
		Objects.requireNonNull(featureName, "featureName is marked non-null but is null");
		// Passes when the validator returns true; the text is carried into the exception for
		// display.
		return ValidatingProvider.validWhen(this, validator,
			source -> new FeatureNotEnabledException(featureName,
				"Feature %s is not enabled (value %s)".formatted(featureName, source), text))::get;
	}

	/**
	 * Na obsah získaný tímto {@link Provider}em aplikuje danou funkci a vrátí její výsledek.
	 * Pokud tento {@link Provider} vrátí <code>null</code>, vyhodí <code>{@link MissingValueException}</code>
	 */
	default <NEXT> Provider<NEXT> andThen(final @NonNull Function<@NonNull V, ? extends NEXT> after) {
		Objects.requireNonNull(after, "after is marked non-null but is null");
		// Guarding before converting means the function never receives null.
		Provider<@NonNull V> nonNullThis = this.throwingWhenNull();
		return new ConvertingProvider<>(nonNullThis, after);
	}

	/**
	 * Na obsah získaný tímto {@link Provider}em aplikuje danou funkci a vrátí její výsledek.
	 * Pokud tento {@link Provider} vrátí <code>null</code>, vrátí rovnou <code>null</code> bez volání funkce
	 */
	default <NEXT> Provider<NEXT> andThenFastReturningNull(final @NonNull Function<@NonNull V, ? extends NEXT> after) {
		Objects.requireNonNull(after, "after is marked non-null but is null");
		// The function runs on every call to get(); nothing is cached.
		return () -> {
			V intermediate = this.get();
			if (intermediate == null) {
				return null;
			} else {
				return after.apply(intermediate);
			}
		};
	}

	@Override
	V get();

	@NonNull
	default CachedProvider<V> cached() {
		return new CachedProvider<>(this);
	}

	@NonNull
	default TtlCachedProvider<V> cached(final Duration ttl) {
		return TtlCachedProvider.of(this, ttl);
	}

	@RequiredArgsConstructor
	class OptionalProvider<V> implements Provider<Optional<V>> {
		@NonNull
		private final Provider<V> delegate;

		@Override
		public Optional<V> get() {
			final V nullableValue = delegate.get();
			// A null from the delegate becomes Optional.empty() instead of an error.
			return Optional.ofNullable(nullableValue);
		}

		@Override
		public String toString() {
			return "OptionalProvider{->" + delegate + "}";
		}
	}
}
