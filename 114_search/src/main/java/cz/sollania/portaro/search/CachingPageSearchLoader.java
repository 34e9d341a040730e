package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;
import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

/**
 * Delegating implementation of searchloader which provides caching for returned lists. For caching is used Spring cache.
 * Loads of lists of same range and page are cached.
 * <br><br>
 * Cache is not cleared automatically.
 *
 * @param <P> Type of search parameters
 * @param <ITEM> Class of returned items
 * @param <PAGING> Kind of paging
 */
@RequiredArgsConstructor
@Slf4j
public class CachingPageSearchLoader<P extends SearchParams, ITEM, PAGING extends Paging> implements PageSearchLoader<P, ITEM, PAGING>, CacheCleaner {

    public static final String CACHE_NAME = "searchedItemsByParams";
    public static final String COUNT_CACHE_NAME = "searchedItemsCountByParams";

    @NonNull
    private final String cacheSubname;
    @NonNull
    private final PageSearchLoader<P, ITEM, PAGING> delegate;

    @Override
    @Cacheable(value = CACHE_NAME, key = "#root.target.cacheSubname + \"-\" + #p0.hashCode() + \"-\" + #p1?.hashCode() + \"-\" + #p2.hashCode()")
    public Chunk<ITEM, PAGING> getPage(PAGING paging, @Nullable SortingItem customSorting, P params) {
        return delegate.getPage(paging, customSorting, params);
    }

    @Override
    @Cacheable(value = COUNT_CACHE_NAME,key = "#root.target.cacheSubname + \"-\" + #p0.hashCode()")
    public int getTotalElements(P params) {
        return delegate.getTotalElements(params);
    }

    /**
     * Eviction clears every entry of both caches, including those of other loaders with other
     * subnames.
     */
    @CacheEvict(value = {CACHE_NAME, COUNT_CACHE_NAME}, allEntries = true)
    @Override
    public void clearCache() {
        // The method body only logs; the clearing itself happens in the @CacheEvict annotation.
        log.info("Clearing {} caches", List.of(CACHE_NAME, COUNT_CACHE_NAME));
    }

    /**
     * Public because the cache key expression reads it through #root.target.
     */
    public String getCacheSubname() {
        return cacheSubname;
    }
}
