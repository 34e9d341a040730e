/*
 * Wraps another SearchFactory and keeps the searches it creates in a Spring Cache, keyed by the
 * parameter map. supports passes straight to the delegate, so the caching never changes which
 * factory a resolver picks.
 */
package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.Paging;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.Cache;

/**
 * Memoizes searches per parameter map. The authentication, department and detail level are not part of the key,
 * so a cached search is reused even when they differ.
 */
@RequiredArgsConstructor
public class SearchFactoryCaching<PAGING extends Paging> implements SearchFactory<PAGING> {

    @NonNull
    private final Cache cache;

    @NonNull
    private final SearchFactory<PAGING> delegate;

    @Override
    public boolean supports(MapBackedParams params) {
        return delegate.supports(params);
    }

    @Override
    @SuppressWarnings("unchecked")
    public AbstractStandardSearch<MapBackedParams, ?, PAGING> createSearch(
            MapBackedParams customParams,
            UserAuthentication currentAuth,
            Department ctx,
            DetailLevel detailLevel
    ) {
        // The key is the MapBackedParams object itself, so a hit depends on its equals and
        // hashCode. The typed get returns null when no entry exists.
        AbstractStandardSearch<MapBackedParams, ?, PAGING> cachedSearch = cache.get(customParams, AbstractStandardSearch.class);
        if (cachedSearch != null) {
            return cachedSearch;
        }

        // On a miss, the delegate builds the search from this call's authentication, department
        // and detail level. That same instance is what every later hit for equal params returns.
        AbstractStandardSearch<MapBackedParams, ?, PAGING> newSearch = delegate.createSearch(customParams, currentAuth, ctx, detailLevel);
        cache.put(customParams, newSearch);
        return newSearch;
    }
}
