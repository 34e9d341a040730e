/*
 * Runs a record search in three steps. The query builder turns the parameters and department into
 * one final Lucene query string, and the appserver engine sends it and returns the raw response.
 * The converter then turns that response into an InternalSearchResult, using the same query and
 * range. Sorting reaches only the engine, while the department reaches both the builder and the
 * engine.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.search.CacheMode;
import cz.sollania.portaro.search.InternalSearchResult;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchService;
import cz.sollania.portaro.search.lucene.StringQueryBuilder;
import cz.sollania.portaro.sorting.SortingItem;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class AppserverLuceneSearchService implements SearchService<InternalSearchResult<String, MapBackedParams, RangePaging>, MapBackedParams> {

    @NonNull
    private final AppserverSearchEngine appserverSearchEngine;
    @NonNull
    private final SearchResponseToSearchResultConverter responseToSearchResultConverter;
    @NonNull
    private final StringQueryBuilder<MapBackedParams> queryBuilder;


    @Override
    public InternalSearchResult<String, MapBackedParams, RangePaging> search(MapBackedParams completeParams,
                                  Range range,
                                  SortingItem sorting,
                                  Department ctx,
                                  CacheMode cacheMode) {
        // The query is built once, so the string sent to the engine is exactly the one handed to
        // the converter together with the response.
        String query = queryBuilder.buildFinalQuery(completeParams, ctx);
        AppserverSearchResponse response = appserverSearchEngine.search(query, completeParams, range, sorting, ctx);
        return responseToSearchResultConverter.mapSearchResult(response, query, range);
    }

}
