/*
 * Holds the entity manager, the cache factories and the Spring cache manager, and passes all four
 * to a new CodebookLoaderBuilder on each create call, so callers need none of these dependencies
 * themselves.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;

import jakarta.persistence.EntityManager;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.CacheManager;

@RequiredArgsConstructor
public class CodebookLoaderBuilderFactory {

	@NonNull private final EntityManager entityManager;
	@NonNull private final StaticCacheFactory staticCacheFactory;
	@NonNull private final CacheService cacheService;
	@NonNull private final CacheManager cacheManager;

	/**
	 * Each call returns a separate builder that shares only the injected services.
	 */
	public CodebookLoaderBuilder create() {
		return new CodebookLoaderBuilder(entityManager, staticCacheFactory, cacheService, cacheManager);
	}

}
