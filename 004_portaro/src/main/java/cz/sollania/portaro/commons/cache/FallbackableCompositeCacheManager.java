/*
 * Spring CacheManager that asks the added managers for a named cache in the order they were added
 * and, when none has it, delegates to the fallback manager.
 */
package cz.sollania.portaro.commons.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class FallbackableCompositeCacheManager implements CacheManager {

    /**
     * Filled only through addCacheManager; the constructor takes just the fallback.
     */
    private final @NonNull List<CacheManager> cacheManagers = new ArrayList<>();
    private final @NonNull CacheManager fallbackCacheManager;

    public FallbackableCompositeCacheManager addCacheManager(CacheManager cacheManager) {
        cacheManagers.add(cacheManager);
        return this;
    }

    @Nullable
    @Override
    public Cache getCache(@NonNull String name) {
        for (CacheManager cacheManager : cacheManagers) {
            Cache cache = cacheManager.getCache(name);
            if (cache != null) {
                return cache;
            }
        }
        // Reached when every added manager returned null; the fallback's answer, which may itself
        // be null, is returned as is.
        return fallbackCacheManager.getCache(name);
    }

    @NonNull
    @Override
    public Collection<String> getCacheNames() {
        // LinkedHashSet drops names repeated across managers while keeping first-seen order; the
        // returned view is read-only.
        Set<String> names = new LinkedHashSet<>();
        for (CacheManager manager : cacheManagers) {
            names.addAll(manager.getCacheNames());
        }

        return Collections.unmodifiableSet(names);
    }
}
