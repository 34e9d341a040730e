/*
 * Adapts a ContextualProvider into a Predicate over the context. test evaluates the provider and
 * applies the stored checker to the value. The only factory pairs the provider with a non-null
 * check.
 */
package cz.sollania.portaro.commons.contextual;

import java.util.Objects;
import java.util.function.Predicate;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class ContextualProviderToPredicate<CTX, V> implements Predicate<CTX> {

    private final @NonNull ContextualProvider<CTX, V> delegate;
    private final @NonNull Predicate<V> checker;

    public static <CTX, V> ContextualProviderToPredicate<CTX, V> valueNotNull(@NonNull ContextualProvider<CTX, V> delegate) {
        // A provider returning null makes test false. Exceptions from the provider propagate out
        // of test.
        return new ContextualProviderToPredicate<>(delegate, Objects::nonNull);
    }

    @Override
    public boolean test(CTX ctx) {
        V value = delegate.getOn(ctx);
        return checker.test(value);
    }

    @Override
    public String toString() {
        return "ContextualProviderToPredicate{validator=%s, delegate=%s}".formatted(checker, delegate);
    }

}
