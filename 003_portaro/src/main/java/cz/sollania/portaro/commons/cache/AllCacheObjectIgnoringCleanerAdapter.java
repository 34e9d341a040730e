package cz.sollania.portaro.commons.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import lombok.NonNull;

/**
 * Cleans all caches provided in constructor without any reference of given object. Useful for simplified simple cache cleaning on simple
 * entity saving.
 */
public class AllCacheObjectIgnoringCleanerAdapter<E> implements CacheDeletableByObject<E> {

    @NonNull
    private final List<CacheCleaner> cacheCleaners;

    public AllCacheObjectIgnoringCleanerAdapter(@NonNull Collection<CacheCleaner> cacheCleaners) {
        // Copied into a private list, so later changes to the passed collection do not change
        // which caches are cleared.
        this.cacheCleaners = new ArrayList<>(cacheCleaners);
    }

    public AllCacheObjectIgnoringCleanerAdapter(@NonNull CacheCleaner... cacheCleaners) {
        this.cacheCleaners = new ArrayList<>(List.of(cacheCleaners));
    }

    @Override
    public void deleteCached(@NonNull final E e) {
        // The object is ignored; every cleaner clears its whole cache on each call.
        cacheCleaners.forEach(CacheCleaner::clearCache);
    }
}
