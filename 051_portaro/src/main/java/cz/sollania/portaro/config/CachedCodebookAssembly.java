/*
 * Wraps an all-values provider into a statically cached codebook that is tied to one cache name
 * for cleaning.
 */
package cz.sollania.portaro.config;

import cz.sollania.portaro.commons.cache.CacheService;
import cz.sollania.portaro.commons.cache.StaticCacheFactory;
import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.object.repo.CachedCodebook;

import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Sestavuje staticky cachovane ciselniky z poskytovatelu vsech hodnot.
 */
@RequiredArgsConstructor
public class CachedCodebookAssembly {

    @NonNull private final CacheService cacheService;
    @NonNull private final StaticCacheFactory staticCacheFactory;

    /**
     * Cache ciselniku se vycisti spolu s cache daneho jmena.
     */
    public <E extends Identified<ID>, ID> CachedCodebook<E, ID> createStaticCached(@NonNull AllValuesProvider<E> allValuesProvider, @NonNull String cacheName) {
        // A new wrap factory is made on each call, with the injected cache service, the static
        // cache factory and a one-element set of cache names, and it is applied to the provider at
        // once.
        return new CachedCodebookAllValuesLoaderWrapFactory<E, ID>(cacheService, staticCacheFactory, Set.of(cacheName)).apply(allValuesProvider);
    }
}
