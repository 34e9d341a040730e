/*
 * Holds one page of a search paged by page numbers and derives the page count and the last-page
 * flag from the total and the page size.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.search.lucene.Facet;

import java.time.Duration;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Page of a search paged by page numbers.
 */
public record RangePagedSearchResult<ITEM>(
        @NonNull List<ITEM> content,
        int totalElements,
        @NonNull RangePaging paging,
        @Nullable RangePaging afterCursor,
        @NonNull List<Facet> availableFacets,
        @Nullable String usedRawQuery,
        @NonNull Duration duration
) implements PagedSearchResult<ITEM, RangePaging> {

    @Override
    public int pageNumber() {
        return paging.pageNumber();
    }

    @Override
    public int pageSize() {
        return paging.pageSize();
    }

    /**
     * E.g. 25 items by 10 gives 3 pages; no item gives 0 pages.
     */
    public int totalPages() {
        // Ceiling division is done in long so that totalElements + pageSize - 1 cannot overflow
        // int; for example, 25 items by 10 give (25 + 9) / 10 = 3. A page size of zero throws
        // ArithmeticException.
        return (int) ((totalElements + (long) pageSize() - 1) / pageSize());
    }

    @Override
    public boolean isLast() {
        // With no items totalPages is 0, so page 1 counts as last; the >= also marks any page past
        // the end as last.
        return pageNumber() >= totalPages();
    }
}
