/*
 * Adapts a plain provider to the contextual interface by discarding the context; each getOn calls
 * the provider again.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.object.Provider;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Vrací hodnotu nezávisle na kontextu.
 */
@RequiredArgsConstructor
public class ContextIgnoringContextualProvider<CTX, V> implements ContextualProvider<CTX, V> {

    @NonNull private final Provider<V> provider;

    public static <CTX, V> ContextIgnoringContextualProvider<CTX, V> of(V value) {
        // The value is captured once, so every call returns that same object, null included.
        return new ContextIgnoringContextualProvider<>(() -> value);
    }

    public static <CTX, V> ContextIgnoringContextualProvider<CTX, V> of(@NonNull Provider<V> provider) {
        return new ContextIgnoringContextualProvider<>(provider);
    }

    @Override
    public V getOn(CTX ignoredCtx) {
        return provider.get();
    }
}
