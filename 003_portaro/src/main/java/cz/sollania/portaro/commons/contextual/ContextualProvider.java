/*
 * Lazily computes a value for a context. The default methods build decorated providers by
 * delegating to separate helper classes: validation, null-to-Optional, post-conversion, fallback,
 * caching and conversion to a predicate. Each decorator wraps this instance, and the chain is only
 * evaluated when the outermost getOn is called.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.licence.FeatureNotEnabledException;
import cz.sollania.portaro.commons.localization.Text;
import cz.sollania.portaro.commons.object.MissingValueException;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import jakarta.annotation.Nullable;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.NonNull;

@FunctionalInterface
public interface ContextualProvider<CTX, V> {

    V getOn(CTX ctx) throws ItemNotFoundException;

    default ContextualProvider<CTX, @NonNull Optional<V>> optionally() {
        // A null from getOn becomes Optional.empty(). Exceptions thrown by getOn propagate
        // unchanged.
        return ctx -> Optional.ofNullable(getOn(ctx));
    }

    default ContextualProvider<CTX, @NonNull V> throwingWhenNull() {
        return throwingWhenNull(ctx -> new MissingValueException("Value on context %s is null".formatted(ctx)));
    }

    default ContextualProvider<CTX, @NonNull V> throwingWhenNull(ContextualProvider<CTX, ? extends RuntimeException> exceptionProvider) {
        return ValidatingContextualProvider.notNull(this, exceptionProvider);
    }

    default ContextualProvider<CTX, @NonNull V> invalidWhen(Predicate<@NonNull V> isInvalidPredicate) {
        // The factory receives both the rejected value and the context, so the
        // IllegalStateException message names both.
        return ValidatingContextualProvider.invalidWhen(this, isInvalidPredicate, (value, ctx) -> new IllegalStateException("Invalid value %s (on context %s)".formatted(value, ctx)));
    }

    /**
     * The returned Consumer evaluates the validating provider and discards the value, so calling
     * it only has the side effect of a possible FeatureNotEnabledException. That exception carries
     * featureName, a message with the value and context, and the optional text.
     */
    default Consumer<CTX> toEnabledAsserter(Predicate<@NonNull V> isEnabledPredicate, @NonNull String featureName, @Nullable Text text) {
        return ValidatingContextualProvider.validWhen(
                this,
                isEnabledPredicate,
                (value, ctx) -> new FeatureNotEnabledException(featureName,
                        "Feature %s is not enabled (value %s on context %s)".formatted(featureName, value, ctx),
                        text
                ))::getOn;
    }

    default Predicate<CTX> valueNotNull() {
        return ContextualProviderToPredicate.valueNotNull(this);
    }

    /**
     * NEXT <- (CTX, V)
     */
    default <NEXT> ContextualProvider<CTX, NEXT> andThenContextual(
            @NonNull BiFunction<@NonNull CTX, @NonNull V, ? extends NEXT> after
    ) {
        // Unlike andThen, after also receives the context, so the conversion can depend on it.
        return PostConvertingContextualProvider.throwingOnNull(this, after);
    }

    /**
     * NEXT <- V
     */
    default <NEXT> ContextualProvider<CTX, NEXT> andThen(
            @NonNull Function<@NonNull V, NEXT> after
    ) {
        return PostConvertingContextualProvider.throwingOnNull(this, after);
    }

    default <NEXT> ContextualProvider<CTX, NEXT> andThenFastReturningNull(
            @NonNull Function<@NonNull V, ? extends NEXT> after
    ) {
        // Routed to fastReturningNull, whereas andThen and andThenContextual go through
        // throwingOnNull.
        return PostConvertingContextualProvider.fastReturningNull(this, after);
    }

    default ContextualProvider<CTX, V> fallbacked(@NonNull Provider<@NonNull V> fallback) {
        return FallbackingContextualProvider.of(this, fallback);
    }

    default ContextualProvider<CTX, V> fallbacked(@NonNull ContextualProvider<CTX, @NonNull V> fallback) {
        return FallbackingContextualProvider.of(this, fallback);
    }

    /**
     * Each call creates a separate CachedContextualProvider around this instance, so two calls do
     * not share a cache.
     */
    default CachedContextualProvider<CTX,V> cached() {
        return new CachedContextualProvider<>(this);
    }

}
