/*
 * Spring cache resolver that picks the cache from the intercepted call's CacheMode argument. NONE
 * gives a no-op cache, so nothing is stored, and LONGTERM gives the manager's
 * rawableSearchLongTerm cache.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.search.CacheMode;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

import org.springframework.cache.Cache;
import org.springframework.cache.CacheManager;
import org.springframework.cache.interceptor.CacheOperationInvocationContext;
import org.springframework.cache.interceptor.CacheResolver;
import org.springframework.cache.support.NoOpCache;

@AllArgsConstructor
public class RawableSearchServiceCacheResolver implements CacheResolver {

  public static final String NOOP_CACHE_NAME = "none";

  @NonNull
  private final CacheManager cacheManager;

  @Override
  public Collection<? extends Cache> resolveCaches(CacheOperationInvocationContext<?> context) {
    // Uses the first CacheMode among the arguments. A null argument fails the instanceof filter,
    // and a call with no CacheMode makes orElseThrow throw NoSuchElementException.
    final CacheMode cacheMode = Arrays
        .stream(context.getArgs())
        .filter(item -> item instanceof CacheMode)
        .map(item -> (CacheMode) item)
        .findFirst()
        .orElseThrow();
    return switch (cacheMode) {
      case NONE -> List.of(new NoOpCache(NOOP_CACHE_NAME));
      case LONGTERM -> List.of(cacheManager.getCache("rawableSearchLongTerm"));
    };
  }
}
