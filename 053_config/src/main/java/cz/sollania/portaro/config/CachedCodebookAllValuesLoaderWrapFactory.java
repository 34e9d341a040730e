/*
 * Builds a cached codebook: a static cache is made over the provider and wrapped in a
 * CachedCodebook. That codebook is registered as a cleaner under each given cache name, so
 * cleaning any of those caches through CacheService clears it.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.CachedCodebook;

import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Wraps a values provider into a statically cached codebook whose cache is cleaned with the caches
 * of the given names.
 */
@RequiredArgsConstructor
public class CachedCodebookAllValuesLoaderWrapFactory<E extends Identified<ID>, ID> implements Function<AllValuesProvider<E>, CachedCodebook<E, ID>> {

	@NonNull private final CacheService cacheService;
	@NonNull private final StaticCacheFactory staticCacheFactory;
	/**
	 * With an empty set no cleaner is registered, and CacheService never clears the codebook.
	 */
	@NonNull private final Set<String> cacheNames;

	@Override
	public CachedCodebook<E, ID> apply(AllValuesProvider<E> allValuesProvider) {
		CachedCodebook<E, ID> codebook = new CachedCodebook<>(staticCacheFactory.createStaticCache(allValuesProvider));
		// The same codebook instance is registered under every name.
		cacheNames.forEach(cacheName -> cacheService.registerCleaner(cacheName, codebook));
		return codebook;
	}
}
