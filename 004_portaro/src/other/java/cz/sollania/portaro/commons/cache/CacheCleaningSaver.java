/*
 * Wraps another Saver so that each save that returns normally is followed by clearing every
 * configured cache in list order; a throwing delegate leaves caches untouched.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.repo.Saver;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class CacheCleaningSaver<E> implements Saver<E> {

    private final @NonNull Saver<E> delegate;
    private final @NonNull List<CacheCleaner> cacheCleaners;

    public CacheCleaningSaver(@NonNull Saver<E> delegate, @NonNull CacheCleaner cacheableToClean) {
        // Single-cleaner shortcut; List.of rejects a null cleaner.
        this(delegate, List.of(cacheableToClean));
    }

    @Override
    public void save(E object) {
        log.debug("Saving {} via {}", object, delegate.getClass().getSimpleName());
        delegate.save(object);
        clearCaches();
    }

    protected void clearCaches() {
        cacheCleaners.forEach(CacheCleaner::clearCache);
    }
}
