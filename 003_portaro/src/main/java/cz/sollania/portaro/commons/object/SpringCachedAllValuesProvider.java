/*
 * Serves the complete list of values from a Spring cache and fills the cache on a miss from a
 * wrapped loader. The factory methods wrap an AllValuesProvider in CacheLoaderAdapter, which turns
 * it into the Callable that Spring's Cache.get(key, loader) invokes. getAll then resolves the
 * named cache from the CacheManager and reads or loads a single entry.
 */
package cz.sollania.portaro.commons.object;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;

@AllArgsConstructor
public class SpringCachedAllValuesProvider<E> implements AllValuesProvider<E> {

    @NonNull private final Callable<List<E>> cacheLoader;
    @NonNull private final CacheManager cacheManager;
    @NonNull private final String springCacheName;

    public static <E> SpringCachedAllValuesProvider<E> create(@NonNull AllValuesProvider<E> delegate, @NonNull CacheManager cacheManager, @NonNull String springCacheName) {
        return new SpringCachedAllValuesProvider<>(new CacheLoaderAdapter<>(delegate), cacheManager, springCacheName);
    }

    public static <E> SpringCachedAllValuesProvider<E> createLazy(@NonNull AllValuesProvider<E> delegate, @NonNull CacheManager cacheManager, @NonNull String springCacheName) {
        return new SpringCachedAllValuesProvider<>(new CacheLoaderAdapter<>(delegate), cacheManager, springCacheName);
    }

    /**
     * The cache is looked up on each call, not at construction, so a cache name with no matching
     * cache shows up as a NullPointerException with this message at the first getAll.
     */
    private Cache getCache() {
        return Objects.requireNonNull(cacheManager.getCache(springCacheName), () -> "Spring cache with name '%s' does not exist".formatted(springCacheName));
    }

    @Override
    public List<E> getAll() {
        // The whole list is stored under the one key "all". On a miss, Spring calls the loader and
        // stores the list it returns.
        return getCache().get("all", cacheLoader);
    }

    @Override
    public String toString() {
        return "SpringCachedAllValuesProvider{-> %s, cacheName=%s}".formatted(cacheLoader, springCacheName);
    }

    @AllArgsConstructor
    private static class CacheLoaderAdapter<E> implements Callable<List<E>> {
        @NonNull private final AllValuesProvider<E> allValuesProvider;
        @Override
        public List<E> call() {
            return allValuesProvider.getAll();
        }

        @Override
        public String toString() {
            return "CacheLoader{-> %s}".formatted(allValuesProvider);
        }
    }

}
