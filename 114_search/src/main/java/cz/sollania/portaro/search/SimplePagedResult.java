/*
 * Immutable page of results (Lombok @Value) that takes its page number and size from the Range and
 * computes the page count from the total.
 */
package cz.sollania.portaro.search;

import cz.sollania.portaro.commons.object.Range;

import java.time.Duration;
import java.util.List;

import lombok.NonNull;
import lombok.Value;

/**
 * Page of found items with the total count; pages are numbered from 1.
 */
@Value
public class SimplePagedResult<ITEM, PARAMS extends SearchParams> implements PagedParameteredResult<ITEM, PARAMS> {

    @NonNull List<? extends ITEM> content;
    int totalElements;
    PARAMS params;
    @NonNull Range range;
    @NonNull Duration duration;

    @Override
    public int getPageNumber() {
        return range.getPageNumber();
    }

    @Override
    public int getPageSize() {
        return range.getPageSize();
    }

    /**
     * E.g. 25 items by 10 gives 3 pages; no item gives 0 pages.
     */
    @Override
    public int getTotalPages() {
        // Ceiling division in long avoids int overflow of totalElements + pageSize - 1; for
        // example, 25 items by 10 give 34 / 10 = 3, and 0 items give 0.
        return (int) ((totalElements + (long) getPageSize() - 1) / getPageSize());
    }

    @Override
    public int getNumberOfElements() {
        return content.size();
    }

    @Override
    public boolean isFirst() {
        return getPageNumber() == Range.FIRST_PAGE_NUMBER;
    }

    @Override
    public boolean isLast() {
        // With no items there are 0 pages, so the first page is reported as both first and last.
        return getPageNumber() >= getTotalPages();
    }
}
