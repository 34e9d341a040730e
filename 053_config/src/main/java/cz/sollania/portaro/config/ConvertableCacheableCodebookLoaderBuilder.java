/*
 * Builds a codebook of NEXT values by converting the lists loaded from a PREVIOUS codebook,
 * optionally behind one caching layer. The two caching methods store a wrap factory in a mutable
 * field and return the same builder. sorted instead returns a new builder whose converter sorts
 * after converting, and it copies whichever wrap factories are set so far. build wraps the
 * previous codebook and the converter in a ConvertingCodebook, then applies the static cache, the
 * Spring cache or no cache.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.SpringCachedAllValuesLoader;
import cz.sollania.portaro.commons.object.repo.AllValuesProvidedCodebook;
import cz.sollania.portaro.commons.object.repo.CachedCodebook;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.object.repo.ConvertingCodebook;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.CacheManager;
import org.springframework.core.convert.converter.Converter;
import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class ConvertableCacheableCodebookLoaderBuilder<NEXT extends Identified<ID>, PREVIOUS extends Identified<ID>, ID> {

	@NonNull private final StaticCacheFactory staticCacheFactory;
	@NonNull private final CacheService cacheService;
	@NonNull private final CacheManager cacheManager;
	/**
	 * Set by staticCached; when present, build uses it and ignores the Spring factory even if that
	 * is set too.
	 */
	@Nullable private Function<AllValuesProvider<NEXT>, CachedCodebook<NEXT, ID>> cachedCodebookAllValuesLoaderWrapFactory;
	@Nullable private Function<AllValuesProvider<NEXT>, SpringCachedAllValuesLoader<NEXT>> springCachedAllValuesLoaderWrapFactory;
	@NonNull private final Codebook<PREVIOUS, ID> previousCodebook;
	@NonNull private final Converter<List<? extends PREVIOUS>, List<NEXT>> converter;

	public ConvertableCacheableCodebookLoaderBuilder<NEXT, PREVIOUS, ID> staticCached(String modelsCacheName) {
		// Set.of rejects a null name with NullPointerException, so the cache name is required.
		cachedCodebookAllValuesLoaderWrapFactory = new CachedCodebookAllValuesLoaderWrapFactory<>(cacheService, staticCacheFactory, Set.of(modelsCacheName));
		return this;
	}

	public ConvertableCacheableCodebookLoaderBuilder<NEXT, PREVIOUS, ID> springStaticCached(String entitiesCacheName, String springCacheName) {
		springCachedAllValuesLoaderWrapFactory = new SpringCachedAllValuesLoaderWrapFactory<>(cacheService, cacheManager, springCacheName, Set.of(entitiesCacheName));
		return this;
	}

	/**
	 * Converted values come out ordered by the given comparator.
	 */
	public ConvertableCacheableCodebookLoaderBuilder<NEXT, PREVIOUS, ID> sorted(@NonNull Comparator<? super NEXT> comparator) {
		// The old builder is left unchanged, and caching set on it later does not reach the sorted
		// builder, so keep using the returned one.
		var sortedBuilder = new ConvertableCacheableCodebookLoaderBuilder<NEXT, PREVIOUS, ID>(staticCacheFactory, cacheService, cacheManager, previousCodebook,
				entities -> converter.convert(entities).stream().sorted(comparator).toList());
		sortedBuilder.cachedCodebookAllValuesLoaderWrapFactory = cachedCodebookAllValuesLoaderWrapFactory;
		sortedBuilder.springCachedAllValuesLoaderWrapFactory = springCachedAllValuesLoaderWrapFactory;
		return sortedBuilder;
	}

	public Codebook<NEXT, ID> build() {
		// Conversion sits beneath any cache layer, so a cache wraps values that are already
		// converted and, after sorted, already ordered.
		ConvertingCodebook<NEXT, PREVIOUS, ID> codebook = new ConvertingCodebook<>(previousCodebook, converter);
		if (cachedCodebookAllValuesLoaderWrapFactory != null) {
			return cachedCodebookAllValuesLoaderWrapFactory.apply(codebook);
		} else if (springCachedAllValuesLoaderWrapFactory != null) {
			SpringCachedAllValuesLoader<NEXT> springCachedLoader = springCachedAllValuesLoaderWrapFactory.apply(codebook);
			// The Spring-cached loader is wrapped with ofIdentified so it is exposed as a Codebook
			// again.
			return AllValuesProvidedCodebook.ofIdentified(springCachedLoader);
		} else {
			// Without either cache, the converting codebook is returned uncached, wrapped the same
			// way.
			return AllValuesProvidedCodebook.ofIdentified(codebook);
		}
	}

}
