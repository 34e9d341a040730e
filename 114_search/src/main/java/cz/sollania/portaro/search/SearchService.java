package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sorting.SortingItem;

import org.jspecify.annotations.Nullable;

/**
 * Runs one search for complete params and returns one page of the result.
 *
 * @param <RESULT> type of the result
 * @param <PARAMS> type of search params
 */
public interface SearchService<RESULT, PARAMS extends SearchParams> {

    RESULT search(PARAMS completeParams, Range range, @Nullable SortingItem sorting, Department ctx, CacheMode cacheMode);

    /**
     * Search without custom sorting.
     */
    default RESULT search(PARAMS completeParams, Range range, Department ctx, CacheMode cacheMode) {
        return search(completeParams, range, null, ctx, cacheMode);
    }
}
