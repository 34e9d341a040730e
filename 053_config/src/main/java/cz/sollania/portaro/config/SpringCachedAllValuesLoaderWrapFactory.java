package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.SpringCachedAllValuesLoader;

import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.CacheManager;

/**
 * Wraps a values provider into a loader cached in the named spring cache, which is cleaned with the
 * caches of the given names.
 */
@RequiredArgsConstructor
public class SpringCachedAllValuesLoaderWrapFactory<E> implements Function<AllValuesProvider<E>, SpringCachedAllValuesLoader<E>> {

	@NonNull private final CacheService cacheService;
	@NonNull private final CacheManager cacheManager;
	@NonNull private final String springCacheName;
	@NonNull private final Set<String> cacheNames;

	@Override
	public SpringCachedAllValuesLoader<E> apply(AllValuesProvider<E> allValuesProvider) {
		cacheNames.forEach(cacheName -> cacheService.registerSpringCacheCleaner(cacheName, springCacheName));
		return SpringCachedAllValuesLoader.createLazy(allValuesProvider, cacheManager, springCacheName);
	}
}
