/*
 * Passes one deleteFromCache call on to several deleters in registration order; the wildcard
 * bounds let a deleter written for a supertype of E take part.
 */
package cz.sollania.portaro.commons.cache;

import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class CompositeCacheDeleter<E> implements CacheDeleter<E> {

    private final @NonNull List<CacheDeleter<? super E>> delegates;

    @SafeVarargs
    public static <E> CompositeCacheDeleter<E> of(CacheDeleter<? super E>... delegates) {
        // List.of gives an immutable list, so add on an instance built here throws
        // UnsupportedOperationException; null delegates are rejected.
        return new CompositeCacheDeleter<E>(List.of(delegates));
    }

    public static <E> CompositeCacheDeleter<E> ofArrayList() {
        // Use this when delegates are appended later through add.
        return new CompositeCacheDeleter<>(new ArrayList<>());
    }

    public CompositeCacheDeleter<E> add(CacheDeleter<? super E> delegate) {
        delegates.add(delegate);
        return this;
    }

    @Override
    public void deleteFromCache(E object) {
        delegates.forEach(delegate -> delegate.deleteFromCache(object));
    }
}
