package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.List;
import java.util.Locale;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.cache.Cache;

/**
 * Memoizes searches per parameter map. The department, locale and exports are not part of the key,
 * so a cached search is reused even when they differ.
 */
@RequiredArgsConstructor
public class SearchFactoryCaching implements SearchFactory {

    @NonNull
    private final Cache cache;

    @NonNull
    private final SearchFactory delegate;

    @Override
    public boolean supports(MapBackedParams params) {
        return delegate.supports(params);
    }

    @Override
    public AbstractStandardSearch<MapBackedParams, ?> createSearch(
            MapBackedParams customParams,
            Department currentDepartment,
            Locale locale,
            List<String> exports
    ) {
        // Both a miss and a cached null value give null here, and both lead to creating the search
        // again.
        AbstractStandardSearch<MapBackedParams, ?> cachedSearch = cache.get(customParams, AbstractStandardSearch.class);
        if (cachedSearch != null) {
            return cachedSearch;
        }

        AbstractStandardSearch<MapBackedParams, ?> newSearch = delegate.createSearch(customParams, currentDepartment, locale, exports);
        // Check-then-put is not atomic, so concurrent calls may each create and store a search.
        // The last one stored wins.
        cache.put(customParams, newSearch);
        return newSearch;
    }
}
