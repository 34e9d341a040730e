/*
 * Wraps a contextual provider so each value it yields is checked by a predicate. A passing value
 * is returned, while a failing one makes getOn throw the exception built from that value and the
 * context. Instances come only from the three factories: validWhen keeps the predicate,
 * invalidWhen negates it, and notNull tests for non-null with an exception built from the context
 * alone.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Objects;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The private constructor forces use of the factories below.
 */
@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidatingContextualProvider<CTX, V> implements ContextualProvider<CTX, V> {

    @NonNull private final ContextualProvider<CTX, V> delegate;
    @NonNull private final Predicate<V> validator;
    @NonNull private final ContextualFunction<V, CTX, ? extends RuntimeException> exceptionProvider;


    public static <CTX, V> ValidatingContextualProvider<CTX, V> validWhen(
            @NonNull ContextualProvider<CTX, @NonNull V> delegate,
            @NonNull Predicate<@NonNull V> validator,
            @NonNull ContextualFunction<V, CTX, ? extends RuntimeException> exceptionProvider
    ) {
        return new ValidatingContextualProvider<>(delegate, validator, exceptionProvider);
    }

    public static <CTX, V> ValidatingContextualProvider<CTX, V> invalidWhen(
            @NonNull ContextualProvider<CTX, @NonNull V> delegate,
            @NonNull Predicate<@NonNull V> invalidator,
            @NonNull ContextualFunction<V, CTX, ? extends RuntimeException> exceptionProvider
    ) {
        return validWhen(delegate, invalidator.negate(), exceptionProvider);
    }

    public static <CTX, V> ValidatingContextualProvider<CTX, V> notNull(
            @NonNull ContextualProvider<CTX, V> delegate,
            @NonNull ContextualProvider<CTX, ? extends RuntimeException> exceptionProvider
    ) {
        // The adapter lambda drops the null value because this exception provider only takes the
        // context.
        return new ValidatingContextualProvider<>(delegate, Objects::nonNull, (nullValue, ctx) -> exceptionProvider.getOn(ctx));
    }


    @Override
    public V getOn(CTX ctx) throws ItemNotFoundException {
        V value = delegate.getOn(ctx);
        if (validator.test(value)) return value;
        // exceptionProvider only builds the exception, and it is thrown here.
        throw exceptionProvider.getOn(value, ctx);
    }

}
