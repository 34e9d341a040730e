package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.MapBackedParams;

import java.util.List;
import java.util.Locale;

/**
 * Base class that delegates supports to a matcher, so subclasses only build searches.
 */
public abstract class SearchFactoryMatching implements SearchFactory {

    /**
     * Not null-checked. A null matcher fails on the first supports call.
     */
    private final SearchFactoryResolverMatcher matcher;

    public SearchFactoryMatching(SearchFactoryResolverMatcher matcher) {
        this.matcher = matcher;
    }

    @Override
    public boolean supports(MapBackedParams params) {
        return matcher.matches(params);
    }

    public abstract AbstractStandardSearch<MapBackedParams, ?> createSearch(
            MapBackedParams customParams,
            Department currentDepartment,
            Locale locale,
            List<String> exports
    );

}
