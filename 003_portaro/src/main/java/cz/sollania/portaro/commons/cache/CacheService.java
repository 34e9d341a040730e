/*
 * Keeps a registry of cache cleaners grouped under a logical cache name. Callers can clear one
 * group by name or every registered cleaner at once. Spring-managed caches are wrapped in cleaners
 * that look the cache up in the CacheManager only when cleaning runs. Cleaners registered without
 * a name all share the default group named "Object".
 */
package cz.sollania.portaro.commons.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

/**
 * handles a collection of cache cleaning classes, and provide their cleaning. Mostly uses spring names of caches but the use of other cleaners is possible
 */
@RequiredArgsConstructor
public class CacheService {
    private static final Logger log = LoggerFactory.getLogger(CacheService.class);

    /**
     * One name maps to several cleaners kept in registration order; registering the same cleaner
     * twice makes it run twice.
     */
    private final @NonNull Map<String, List<CacheCleaner>> cacheCleanersMap = new HashMap<>();
    private final @NonNull CacheManager cacheManager;

    public void invalidateAllCaches() {
        // Runs every cleaner in every group, including those in the default "Object" group.
        streamAllCacheCleaners()
                .forEach(this::clean);
    }

    private Stream<CacheCleaner> streamAllCacheCleaners() {
        return cacheCleanersMap.values().stream()
                .flatMap(Collection::stream);
    }

    public void deleteCache(@NonNull final String cacheName) {
        // An unknown name gives an empty list, so the call only logs and throws nothing.
        final List<CacheCleaner> cacheCleaners = cacheCleanersMap.getOrDefault(cacheName, List.of());
        log.info("Cleaning {} cache", cacheName);
        if (cacheCleaners.isEmpty()) {
            log.info("There is not any {} cache", cacheName);
        }
        cacheCleaners.forEach(this::clean);
    }

    private void clean(CacheCleaner cacheCleaner) {
        log.info("Cleaning {} cache", cacheCleaner);
        cacheCleaner.clearCache();
    }

    /**
     * registers {@link CacheCleaner} for given cache when there can be more cache cleaners for the same cache
     */
    public void registerCleaner(
            @NonNull final String cacheName,
            @NonNull final CacheCleaner bean
    ) {
        // The list for a name is created on first registration; later registrations append to it.
        cacheCleanersMap
                .computeIfAbsent(cacheName, s -> new ArrayList<>())
                .add(bean);
    }

    /**
     * registers spring cache with given name
     *
     * @param cacheName       name of cache
     * @param springCacheName spring name of cache
     */
    public void registerSpringCacheCleaner(
            @NonNull final String cacheName,
            @NonNull final String springCacheName
    ) {
        registerCleaner(cacheName, new SpringCacheCleaner(springCacheName));
    }

    public void registerSpringCacheCleaner(@NonNull String springCacheName) {
        // Object.class.getSimpleName() is "Object", so all unnamed Spring caches land in that one
        // shared group.
        registerSpringCacheCleaner(Object.class.getSimpleName(), springCacheName);
    }

    public void registerCleaner(@NonNull CacheCleaner bean) {
        registerCleaner(Object.class.getSimpleName(), bean);
    }

    public CacheCleaner createCleanerFor(String cacheName) {
        // The returned cleaner looks up the group by name each time it clears. Cleaners registered
        // under that name after this call are therefore included.
        return new CacheServiceCacheDeletable(cacheName);
    }

    @RequiredArgsConstructor
    private class SpringCacheCleaner implements CacheCleaner {
        private final @NonNull String springCacheName;

        @Override
        public void clearCache() {
            // Lookup happens at clear time, not at registration. A missing Spring cache fails with
            // NullPointerException only when cleaning is attempted.
            final Cache cache = Objects.requireNonNull(cacheManager.getCache(springCacheName),
                    () -> "Spring cache with name '%s' does not exist".formatted(springCacheName)
            );
            cache.clear();
        }

        @Override
        public String toString() {
            return "SpringCacheCleaner of '%s'".formatted(springCacheName);
        }
    }

    @RequiredArgsConstructor
    private class CacheServiceCacheDeletable implements CacheCleaner {
        @NonNull
        private final String cacheName;

        @Override
        public void clearCache() {
            // Delegates back to the outer service, so it logs the same way as a direct deleteCache
            // call.
            CacheService.this.deleteCache(cacheName);
        }
    }
}
