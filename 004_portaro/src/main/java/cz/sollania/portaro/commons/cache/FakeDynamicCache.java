/*
 * No-op DynamicCache: writes and removals are ignored and findById always returns empty, so every
 * lookup misses and callers fall through to their real source.
 */
package cz.sollania.portaro.commons.cache;

import java.util.Optional;

import lombok.NonNull;

public class FakeDynamicCache<E> implements DynamicCache<E> {

    @Override
    public void add(Object id, E object) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void deleteFromCacheById(Object id) {
    }

    @Override
    public void deleteFromCache(E object) {
    }

    @Override
    public Optional<E> findById(@NonNull Object id) {
        return Optional.empty();
    }
}
