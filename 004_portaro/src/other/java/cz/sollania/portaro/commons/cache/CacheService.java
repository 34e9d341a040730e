/*
 * Registry of cache cleaners grouped under cache names, used to clear one named group or every
 * group at once. Spring caches are wrapped in cleaners that look the cache up in the CacheManager
 * on each clear, and createCleanerFor hands out a cleaner that clears a whole group later by name.
 * Registrations without a name go to the group "Object".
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
import lombok.extern.slf4j.Slf4j;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

@Slf4j
@RequiredArgsConstructor
public class CacheService {

    /**
     * Each name maps to its cleaners in registration order; registering the same cleaner twice
     * adds it twice.
     */
    private final @NonNull Map<String, List<CacheCleaner>> cacheCleanersMap = new HashMap<>();
    private final @NonNull CacheManager cacheManager;

    public void invalidateAllCaches() {
        streamAllCacheCleaners().forEach(this::clean);
    }

    private Stream<CacheCleaner> streamAllCacheCleaners() {
        return cacheCleanersMap.values().stream().flatMap(Collection::stream);
    }

    public void deleteCache(@NonNull String cacheName) {
        // An unknown name gives an empty list: the call only logs and clears nothing, without
        // throwing.
        List<CacheCleaner> cacheCleaners = cacheCleanersMap.getOrDefault(cacheName, List.of());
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

    public void registerCleaner(@NonNull String cacheName, @NonNull CacheCleaner bean) {
        cacheCleanersMap.computeIfAbsent(cacheName, k -> new ArrayList<>()).add(bean);
    }

    public void registerSpringCacheCleaner(@NonNull String cacheName, @NonNull String springCacheName) {
        registerCleaner(cacheName, new SpringCacheCleaner(springCacheName));
    }

    public void registerSpringCacheCleaner(@NonNull String springCacheName) {
        // Example: registerSpringCacheCleaner("users") files the cleaner under "Object", so
        // deleteCache("Object") clears it too.
        registerSpringCacheCleaner(Object.class.getSimpleName(), springCacheName);
    }

    public void registerCleaner(@NonNull CacheCleaner bean) {
        registerCleaner(Object.class.getSimpleName(), bean);
    }

    public CacheCleaner createCleanerFor(String cacheName) {
        return new CacheServiceCacheDeletable(cacheName);
    }

    @RequiredArgsConstructor
    private class SpringCacheCleaner implements CacheCleaner {

        private final @NonNull String springCacheName;

        @Override
        public void clearCache() {
            // Resolved at clear time, so the Spring cache may appear after registration; a missing
            // one throws NullPointerException with this message.
            Cache springCache = Objects.requireNonNull(cacheManager.getCache(springCacheName), "Spring cache with name '%s' does not exist".formatted(springCacheName));
            springCache.clear();
        }

        @Override
        public String toString() {
            return "SpringCacheCleaner of '%s'".formatted(springCacheName);
        }
    }

    @RequiredArgsConstructor
    private class CacheServiceCacheDeletable implements CacheCleaner {

        private final @NonNull String cacheName;

        @Override
        public void clearCache() {
            // Looks the group up when clearing, so cleaners registered under the name after this
            // cleaner was created are included.
            deleteCache(cacheName);
        }
    }
}
