/*
 * Search decorator that serves repeated searches from Caffeine caches, one per CacheMode, each
 * built lazily with that mode's duration as time-to-live after write. A mode with zero duration
 * bypasses caching entirely. Keys combine a copy of the params map, page number and size, sorting
 * and department; clearCache empties every cache, so the next search goes to the delegate again.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.property.Property;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sorting.SortingItem;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.jspecify.annotations.Nullable;

/**
 * Keeps search results for the time given by the cache mode of the request ({@link CacheMode#NONE}
 * always searches again). Results are kept per params, range, sorting and department.
 *
 * @param <PAGING> kind of paging of the results
 */
@RequiredArgsConstructor
public class CachingSearchService<PAGING extends Paging> implements SearchService<InternalSearchResult<String, MapBackedParams, PAGING>, MapBackedParams>, CacheCleaner {

    /**
     * Per-mode cap; Caffeine evicts entries once a cache grows beyond it.
     */
    private static final long MAX_CACHED_RESULTS = 1000;

    @NonNull private final SearchService<InternalSearchResult<String, MapBackedParams, PAGING>, MapBackedParams> delegate;
    /**
     * EnumMap is not thread-safe, so every access goes through the synchronized methods below.
     */
    @NonNull private final Map<CacheMode, Cache<Key, InternalSearchResult<String, MapBackedParams, PAGING>>> caches = new EnumMap<>(CacheMode.class);

    @Override
    public InternalSearchResult<String, MapBackedParams, PAGING> search(MapBackedParams completeParams, Range range, @Nullable SortingItem sorting, Department ctx, CacheMode cacheMode) {
        // Zero duration, e.g. CacheMode.NONE, means nothing is stored.
        if (cacheMode.getDuration().isZero()) {
            return delegate.search(completeParams, range, sorting, ctx, cacheMode);
        }
        // The params map is copied so later changes to the caller's params cannot alter a key
        // already stored. Lookup relies on the record's equals over the map, sorting and
        // department.
        Key key = new Key(new HashMap<>(completeParams.asMap()), range.getPageNumber(), range.getPageSize(), sorting, ctx);
        // Caffeine computes the result once per missing key and stores it; concurrent callers for
        // the same key wait for that computation.
        return cache(cacheMode).get(key, _ -> delegate.search(completeParams, range, sorting, ctx, cacheMode));
    }

    /**
     * Synchronized so two threads cannot build two caches for one mode.
     */
    private synchronized Cache<Key, InternalSearchResult<String, MapBackedParams, PAGING>> cache(CacheMode cacheMode) {
        return caches.computeIfAbsent(cacheMode, mode -> Caffeine.newBuilder()
                .maximumSize(MAX_CACHED_RESULTS)
                .expireAfterWrite(mode.getDuration())
                .build());
    }

    @Override
    public synchronized void clearCache() {
        // Caches stay registered; only their entries are dropped.
        caches.values().forEach(Cache::invalidateAll);
    }

    /**
     * Range is reduced to page number and size, so two ranges with equal values share one entry.
     */
    private record Key(Map<Property<?>, Object> params, int pageNumber, int pageSize, @Nullable SortingItem sorting, Department ctx) {}
}
