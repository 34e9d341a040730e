/*
 * Wraps a contextual provider with a check on every value it returns. A value passes through when
 * the predicate accepts it; otherwise the exception built from the value and the context is
 * thrown. The constructor is private, so instances come from the three factories: validWhen uses
 * the predicate as given, invalidWhen negates it, and notNull tests for non-null and builds the
 * exception from the context alone.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Objects;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidatingContextualProvider<CTX, V> implements ContextualProvider<CTX, V> {

    @NonNull
    private final ContextualProvider<CTX, V> delegate;
    @NonNull
    private final Predicate<V> validator;
    /**
     * Receives the rejected value and the context; getOn throws what it returns rather than
     * returning it.
     */
    @NonNull
    private final ContextualFunction<V, CTX, ? extends RuntimeException> exceptionProvider;

    public static <CTX, V> ValidatingContextualProvider<CTX, V> validWhen(@NonNull final ContextualProvider<CTX, @NonNull V> delegate,
                                                                          @NonNull final Predicate<@NonNull V> validator,
                                                                          @NonNull final ContextualFunction<V, CTX, ? extends RuntimeException> exceptionProvider) {
        return new ValidatingContextualProvider<>(
                delegate,
                validator,
                exceptionProvider
        );
    }

    public static <CTX, V> ValidatingContextualProvider<CTX, V> invalidWhen(@NonNull final ContextualProvider<CTX, @NonNull V> delegate,
                                                                            @NonNull final Predicate<@NonNull V> invalidator,
                                                                            @NonNull final ContextualFunction<V, CTX, ? extends RuntimeException> exceptionProvider) {
        // For example, an invalidator v -> v.isEmpty() rejects empty values and lets all others
        // through.
        return validWhen(delegate, invalidator.negate(), exceptionProvider);
    }

    public static <CTX, V> ValidatingContextualProvider<CTX, V> notNull(@NonNull final ContextualProvider<CTX, V> delegate,
                                                                        @NonNull final ContextualProvider<CTX, ? extends RuntimeException> exceptionProvider) {
        return new ValidatingContextualProvider<>(
                delegate,
                Objects::nonNull,
                (o, ctx) -> exceptionProvider.getOn(ctx)
        );
    }

    @Override
    public V getOn(final CTX ctx) throws ItemNotFoundException {
        // The delegate is called once per getOn with no caching; in notNull mode a null value
        // reaches the predicate and is rejected there.
        V value = delegate.getOn(ctx);
        if (validator.test(value)) {
            return value;
        }
        else {
            // If the exception builder itself throws, that exception propagates instead of the one
            // it would have built.
            throw exceptionProvider.getOn(value, ctx);
        }
    }

    @Override
    public String toString() {
        // The exception builder is not included in the text.
        return "ValidatingContextualProvider{" +
                "validator=" + validator +
                ", delegate=" + delegate +
                '}';
    }

}
