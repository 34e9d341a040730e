/*
 * Turns a template's loose parameter map into a search that has already been fetched. Each value
 * becomes a string list, and the same map then gives both the search params and the page range. A
 * resolver picks the search factory from the params, and the created search is fetched once for
 * the bound user and department. The returned Search already holds its page of results.
 */
package cz.sollania.portaro.search.factory;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.AbstractStandardSearch;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.DetailLevel;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.MapToMapSearchParamsConverter;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.Search;
import cz.sollania.portaro.search.UntypedSearcher;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Searcher offered to velocity templates: runs a search from template-style parameters (values are
 * strings or lists) for the user and department it was created for; paged by pageNumber/pageSize.
 */
@RequiredArgsConstructor
public class VelocitySearcherImpl implements UntypedSearcher {

    @NonNull private final SearchFactoryResolver searchFactoryResolver;
    @NonNull private final MapToMapSearchParamsConverter mapToMapSearchParamsConverter;
    @NonNull private final UserAuthentication currentAuth;
    @NonNull private final Department ctx;

    @Override
    public Search<MapBackedParams, ?, ?> search(Map<String, Object> templateParams) {
        // Entry-set keys are distinct, so toMap cannot hit a duplicate key, and toStrings never
        // returns null; a null template value becomes the list ["null"] through String.valueOf
        // rather than being dropped.
        Map<String, List<String>> params = templateParams.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> toStrings(entry.getValue())));

        MapBackedParams searchParams = mapToMapSearchParamsConverter.queryParamsToSearchParams(params);
        Range range = mapToMapSearchParamsConverter.paramsToRange(params);

        SearchFactory<RangePaging> searchFactory = searchFactoryResolver.resolve(searchParams);
        AbstractStandardSearch<MapBackedParams, ?, RangePaging> search = searchFactory.createSearch(searchParams, currentAuth, ctx, DetailLevel.FULL);
        // CacheMode.NONE makes every template call query anew; the paging is rebuilt from the page
        // number and size of the range parsed above.
        search.fetch(searchParams, RangePaging.of(range.getPageNumber(), range.getPageSize()), currentAuth, ctx, CacheMode.NONE);
        return search;
    }

    /**
     * Example: List.of(1, 2) becomes ["1", "2"], and the single value 5 becomes ["5"].
     */
    private static List<String> toStrings(Object value) {
        if (value instanceof Collection<?> collection) {
            return collection.stream().map(String::valueOf).toList();
        }
        return List.of(String.valueOf(value));
    }
}
