/*
 * Runs a search through a PageSearchLoader: each loadResult fetches one page and pairs it with a
 * total element count. The count is computed once and then kept in totalElements for every later
 * call on the same instance, whatever the params. The count query is skipped when a short first
 * page already shows the total, and both loader calls are timed and logged at debug level.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.util.TimeMeter;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sorting.SortingItem;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Search executor working with given {@link PageSearchLoader loader}.
 * It knows how to fetch page content and total elements.
 *
 * @param <PARAMS> Type of search parameters.
 * @param <ITEM>   Type of item resulting from query.
 * @param <PAGING> Kind of paging.
 */
@RequiredArgsConstructor
@Slf4j
public class PageSearchLoaderSearch<PARAMS extends DefaultSettableSearchParams, ITEM, PAGING extends Paging> extends AbstractStandardSearch<PARAMS, ITEM, PAGING> {

    /**
     * -1 means not yet computed; the first loadResult fills it in.
     */
    private int totalElements = -1;

    @NonNull
    private final PageSearchLoader<PARAMS, ITEM, PAGING> loader;

    @Override
    public InternalSearchResult<ITEM, PARAMS, PAGING> loadResult(PAGING paging, @Nullable SortingItem sorting, PARAMS params, Department ctx, CacheMode cacheMode) {
        Chunk<ITEM, PAGING> content = getPageItems(paging, sorting, params);

        if (totalElements == -1) {
            totalElements = getTotalElements(params, paging, content.getItems());
        }

        return new InternalSearchResult<>(content, totalElements, paging, List.of(), null);
    }

    private Chunk<ITEM, PAGING> getPageItems(PAGING paging, @Nullable SortingItem sorting, PARAMS params) {
        TimeMeter tm = TimeMeter.start();
        Chunk<ITEM, PAGING> content = loader.getPage(paging, sorting, params);
        log.debug("Page content fetching by {} with page size {} took {}", this.getClass().getSimpleName(), paging.pageSize(), tm.elapsedTimeString());

        return content;
    }

    private int getTotalElements(PARAMS params, PAGING paging, List<ITEM> content) {
        // A first page with fewer items than the page size holds every match, so its size is the
        // total: with page size 10 and 7 items the total is 7 without a count query, while exactly
        // 10 items still query the loader.
        if (content.size() < paging.pageSize() && paging.pageNumber() == Paging.FIRST_PAGE_NUMBER) {
            return content.size();
        }

        TimeMeter tm = TimeMeter.start();
        int totalElements = loader.getTotalElements(params);
        log.debug("Total elements fetching by {} took {}", this.getClass().getSimpleName(), tm.elapsedTimeString());

        return totalElements;
    }

}
