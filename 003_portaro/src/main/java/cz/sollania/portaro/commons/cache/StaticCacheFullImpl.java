/*
 * Lazily loads all items from cacheLoader into an id-keyed map on first access and serves lookups
 * and full listings from it. Loading runs under a lock with a second check inside, so concurrent
 * first callers trigger one load. clear only drops the map reference. The next read then reloads
 * everything.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.collection.ArrayListHashMap;
import cz.sollania.portaro.commons.concurrent.ReentrantLockLocker;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;

import jakarta.annotation.Nullable;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Basic static cache implementation
 * @param <E> item type
 */
@Slf4j
@RequiredArgsConstructor
public class StaticCacheFullImpl<E extends Identified<?>> implements StaticCache<E>, Serializable {

    @NonNull
    private final AllValuesProvider<E> cacheLoader;
    /**
     * Null means not loaded yet, or cleared; a non-null value is always a fully built map.
     */
    @Nullable
    private ArrayListHashMap<Object, E> cache = null;
    @NonNull
    private final ReentrantLockLocker locker = new ReentrantLockLocker();


    @NonNull
    private ArrayListHashMap<Object, E> validCache() {
        // Read into a local once so the null check and the return see the same map even if clear
        // runs in between.
        ArrayListHashMap<Object, E> cacheRef = this.cache;
        if (cacheRef != null) {
            // already loaded
            return cacheRef;
        }
        // loading is locked and checked again inside the lock
        return locker.lock(
                () -> {
                    // Another thread may have finished loading while this one waited for the lock.
                    if (this.cache != null) {
                        return this.cache;
                    }

                    List<E> loaded = cacheLoader.getAll();
                    // The new map is filled completely before being assigned at the end, so
                    // readers outside the lock never see a partial map.
                    final ArrayListHashMap<Object, E> newCacheRef = ArrayListHashMap.of(loaded.size());
                    loaded.forEach(e -> newCacheRef.put(e.getId(), e));
                    if (log.isDebugEnabled()) {
                        log.debug("Cache loaded with {} objects", newCacheRef.size());
                    }
                    this.cache = newCacheRef;
                    return this.cache;
                }
        );
    }

    @Override
    public Optional<E> findById(@NonNull final Object id) {
        // Triggers loading on first use; an id absent from the loaded data gives empty.
        E cached = validCache().get(id);
        if (cached != null) {
            return Optional.of(cached);
        }
        if (log.isDebugEnabled()) {
            log.debug("Getting by id {} but object with it is not in cache", id);
        }
        return Optional.empty();
    }

    @Override
    public List<E> getAll() {
        return validCache().getAll();
    }

    @Override
    public void clear() {
        // Not locked; a load already in progress may still publish its map after this reset.
        this.cache = null;
    }

    @Override
    public String toString() {
        // Uses the current reference only, so printing never triggers a load.
        final ArrayListHashMap<Object, E> cacheRef = this.cache;
        if (cacheRef == null) {
            return "Not-loaded static cache";
        }
        // Names the class of whatever element the stream yields first.
        return cacheRef.stream()
                .findAny()
                .map(e -> "Static cache of " + e.getClass().getSimpleName())
                .orElse("Empty (loaded but empty) static cache");

    }
}
