/*
 * Matcher whose real matcher is produced by a provider and cached on first use. Matching loads it,
 * while describing does not.
 */
package cz.sollania.portaro.matcher;

import cz.sollania.portaro.commons.object.CachedProvider;
import cz.sollania.portaro.commons.object.Provider;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Matcher, který postergu načítá svůj obsah.
 */
@RequiredArgsConstructor
public class LazyMatcher<E> implements DescriptedMatcher<E> {
    @NonNull private final CachedProvider<DescriptedMatcher<E>> target;

    public static <E> LazyMatcher<E> create(@NonNull Provider<DescriptedMatcher<E>> target) {
        // The provider is wrapped in a caching one, so the target is built once and reused for
        // later calls.
        CachedProvider<DescriptedMatcher<E>> cachedProvider = target.cached();
        return new LazyMatcher<>(cachedProvider);
    }

    @Override
    public Optional<String> description() {
        // Reads the real description only when the cache reports a valid value; otherwise it
        // returns a fixed placeholder without calling get().
        if (target.isCacheValid()) {
            return target.get().description();
        }
        return Optional.of("LazyMatcher[-> not-loaded]");
    }

    @Override
    public boolean matches(E item) {
        // The first call triggers loading through the cached provider.
        return target.get().matches(item);
    }
}
