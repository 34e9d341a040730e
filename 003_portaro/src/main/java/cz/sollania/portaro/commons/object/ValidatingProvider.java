/*
 * Wraps a Provider and checks each value it returns against a predicate, throwing an exception
 * built from that value when the check fails. validWhen is the base form and invalidWhen negates
 * its predicate. notNull uses Objects::nonNull with an exception supplier that ignores the value.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ValidatingProvider<V> implements Provider<V> {

    @NonNull
    private final Provider<V> delegate;
    @NonNull
    private final Predicate<V> validator;
    @NonNull
    private final Function<V, ? extends RuntimeException> exceptionProvider;

    public static <V> ValidatingProvider<V> validWhen(
            @NonNull Provider<@NonNull V> delegate,
            @NonNull Predicate<@NonNull V> validator,
            @NonNull Function<V, ? extends RuntimeException> exceptionProvider
    ) {
        return new ValidatingProvider<>(delegate, validator, exceptionProvider);
    }

    public static <V> ValidatingProvider<V> invalidWhen(
            @NonNull Provider<@NonNull V> delegate,
            @NonNull Predicate<@NonNull V> invalidator,
            @NonNull Function<V, ? extends RuntimeException> exceptionProvider
    ) {
        return validWhen(delegate, invalidator.negate(), exceptionProvider);
    }

    public static <V> ValidatingProvider<V> notNull(
            @NonNull Provider<V> delegate,
            @NonNull Provider<? extends RuntimeException> exceptionProvider
    ) {
        // The failing value is always null here, so the exception comes from exceptionProvider
        // without that value being passed in.
        return new ValidatingProvider<>(delegate, Objects::nonNull, nullValue -> exceptionProvider.get());
    }

    @Override
    public V get() throws ItemNotFoundException {
        V value = delegate.get();
        // exceptionProvider only builds the exception, and it is thrown here. For example, with
        // validator x -> x > 0 and a delegate that returns -3, get throws
        // exceptionProvider.apply(-3).
        if (validator.test(value))
            return value;
        else
            throw exceptionProvider.apply(value);
    }

}
