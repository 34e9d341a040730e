/*
 * Wraps a provider so that each get checks the produced value and either returns it or throws a
 * runtime exception built from it. validWhen takes the acceptance test directly, invalidWhen
 * negates a rejection test, and notNull accepts any non-null value.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import static lombok.AccessLevel.PRIVATE;

@RequiredArgsConstructor(access = PRIVATE)
public class ValidatingProvider<V> implements Provider<V> {

    public static <CTX, V> ValidatingProvider<V> validWhen(
            @NonNull Provider<@NonNull V> delegate,
            @NonNull Predicate<@NonNull V> validator,
            @NonNull Function<V, ? extends RuntimeException> exceptionProvider
    ) {
        return new ValidatingProvider<>(
                delegate,
                validator,
                exceptionProvider
        );
    }

    public static <CTX, V> ValidatingProvider<V> invalidWhen(
            @NonNull Provider<@NonNull V> delegate,
            @NonNull Predicate<@NonNull V> invalidator,
            @NonNull Function<V, ? extends RuntimeException> exceptionProvider
    ) {
        // For example, invalidWhen(p, String::isEmpty, f) throws f's exception when p yields an
        // empty string and returns any other string unchanged.
        return ValidatingProvider.validWhen(
                delegate,
                invalidator.negate(),
                exceptionProvider
        );
    }

    public static <CTX, V> ValidatingProvider<V> notNull(
            @NonNull Provider<V> delegate,
            @NonNull Provider<? extends RuntimeException> exceptionProvider
    ) {
        // The exception function ignores the null it receives and asks the supplied provider for a
        // fresh exception on each failure.
        return new ValidatingProvider<>(
                delegate,
                Objects::nonNull,
                nullValue -> exceptionProvider.get()
        );
    }

    @NonNull
    private final Provider<V> delegate;
    @NonNull
    private final Predicate<V> validator;
    @NonNull
    private final Function<V, ? extends RuntimeException> exceptionProvider;

    @Override
    public V get() throws ItemNotFoundException {
        // The delegate is called once per get, so values are neither cached nor reused between
        // calls.
        V value = delegate.get();
        if (validator.test(value)) {
            return value;
        } else {
            // The exception receives the rejected value, so its message can describe what failed
            // validation.
            throw exceptionProvider.apply(value);
        }
    }

}
