/*
 * Wraps another Deleter so that each delete that returns normally is followed by clearing every
 * configured cache, in list order. If the delegate throws, no cache is cleared.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.repo.Deleter;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CacheCleaningDeleter<E> implements Deleter<E> {

    private final @NonNull Deleter<E> delegate;
    private final @NonNull List<CacheCleaner> cacheCleaners;

    /**
     * Shortcut for a single cleaner; List.of rejects a null cleaner and yields an immutable list.
     */
    public CacheCleaningDeleter(@NonNull Deleter<E> delegate, @NonNull CacheCleaner cacheableToClean) {
        this(delegate, List.of(cacheableToClean));
    }

    @Override
    public void delete(E object) {
        log.debug("Deleting {} via {}", object, delegate.getClass().getSimpleName());
        delegate.delete(object);
        // Runs only after the delegate returns, so caches are emptied only once the underlying
        // delete has gone through.
        clearCaches();
    }

    protected void clearCaches() {
        cacheCleaners.forEach(CacheCleaner::clearCache);
    }
}
