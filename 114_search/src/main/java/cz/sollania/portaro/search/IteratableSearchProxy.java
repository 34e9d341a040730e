/*
 * Steps through the pages of a wrapped Search, using params, authentication and department fixed
 * at construction and fetching with CacheMode.NONE. pristine stays true until the first fetch
 * returns; until then hasNextPage is true and both the page count and the page number report -1.
 * lastPaging holds the range of the last fetch and starts at the first page of DEFAULT_PAGE_SIZE
 * items; fetchPage jumps to a given page and fetchNextPage moves on from the last one.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.sorting.SortingItem;

import org.jspecify.annotations.Nullable;

/**
 * Search proxy that walks result pages with fixed dynamic params, authentication and department.
 */
public class IteratableSearchProxy<PARAMS extends SearchParams, ITEM> extends SearchProxy<PARAMS, ITEM, RangePaging> {

    public static final int DEFAULT_PAGE_SIZE = 10;

    private RangePaging lastPaging = RangePaging.forFirstPage(DEFAULT_PAGE_SIZE);

    private final PARAMS dynamicParams;

    private boolean pristine = true;

    private final UserAuthentication currentAuth;

    private final Department department;

    public IteratableSearchProxy(Search<PARAMS, ITEM, RangePaging> target, PARAMS dynamicParams, UserAuthentication currentAuth, Department department) {
        super(target);
        this.dynamicParams = dynamicParams;
        this.currentAuth = currentAuth;
        this.department = department;
    }

    /**
     * Resets to the first page; after earlier fetches the next fetchNextPage increments from that
     * first page, so after page 3 a call to setPageSize(20) and then fetchNextPage loads the page
     * after the first, with 20 items.
     */
    public void setPageSize(int pageSize) {
        lastPaging = RangePaging.forFirstPage(pageSize);
    }

    @Override
    public void fetch(RangePaging paging, @Nullable SortingItem sorting, PARAMS customParams, UserAuthentication currentAuth, Department ctx, CacheMode cacheMode) {
        super.fetch(paging, sorting, customParams, currentAuth, ctx, cacheMode);
        // Set only after super.fetch returns, so a fetch that throws leaves the proxy pristine.
        pristine = false;
    }

    public void fetchPage(int pageNumber) {
        lastPaging = RangePaging.of(pageNumber, lastPaging.pageSize());
        fetch(lastPaging, null, dynamicParams, currentAuth, department, CacheMode.NONE);
    }

    public void fetchNextPage() {
        if (!hasNextPage()) {
            throw new IllegalStateException("Last search result was last page");
        }
        // The first call fetches lastPaging as it is, so a fresh proxy loads the first page
        // instead of skipping past it.
        if (!pristine) {
            lastPaging = lastPaging.incrementPage();
        }
        fetch(lastPaging, null, dynamicParams, currentAuth, department, CacheMode.NONE);
    }

    public boolean hasNextPage() {
        if (pristine) {
            return true;
        }
        return !getLastResult().isLast();
    }

    public int getTotalPages() {
        if (pristine) {
            return -1;
        }
        // The cast assumes the last result is a RangePagedSearchResult.
        return ((RangePagedSearchResult<ITEM>) getLastResult()).totalPages();
    }

    public int getLastPageNumber() {
        if (pristine) {
            return -1;
        }
        return getLastResult().pageNumber();
    }

    public boolean isPristine() {
        return pristine;
    }
}
