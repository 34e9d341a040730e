/*
 * Wraps another stats loader and caches its results in Spring's shared "stats" cache. Entries are
 * keyed by this loader's sub-name and the params' hash code. The annotations take effect only when
 * calls go through a Spring proxy.
 */
package cz.sollania.portaro.stats;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.search.SearchParams;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.cache.annotation.CacheEvict;
import org.springframework.cache.annotation.Cacheable;

@Slf4j
@Getter
@RequiredArgsConstructor
public class CachingStatsLoader<PARAMS extends SearchParams> implements StatsLoader<PARAMS>, CacheCleaner {
    /**
     * This cache name is shared by every instance, so the sub-name is what keeps different
     * loaders' keys apart.
     */
    public static final String CACHE_NAME = "stats";

    @NonNull private final StatsLoader<PARAMS> delegate;
    @NonNull private final String cacheSubName;

    // Cache key combines the sub-name of this loader with the hash of the params
    @Override
    @Cacheable(value = CACHE_NAME, key = "#root.target.getCacheSubName() + \"_\" + #params.hashCode()", sync = true)
    public ParamsWithResult<PARAMS> load(PARAMS params) {
        // With sync = true, concurrent callers for the same key wait for this single delegate call
        // rather than each computing it.
        return delegate.load(params);
    }

    /**
     * allEntries empties the whole "stats" cache, including entries stored by loaders with other
     * sub-names.
     */
    @CacheEvict(value = CACHE_NAME, allEntries=true)
    public void clearCache() {
        log.info("Clearing {} cache", CACHE_NAME);
    }
}
