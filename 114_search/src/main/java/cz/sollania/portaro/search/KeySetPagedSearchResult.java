package cz.sollania.portaro.search;

import cz.sollania.portaro.search.lucene.Facet;

import java.time.Duration;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Page of a search paged by the last values of the previous page (no page count is known).
 */
public record KeySetPagedSearchResult<ITEM>(
        @NonNull List<ITEM> content,
        int totalElements,
        @NonNull KeysetPaging paging,
        @Nullable KeysetPaging afterCursor,
        @NonNull List<Facet> availableFacets,
        @Nullable String usedRawQuery,
        @NonNull Duration duration
) implements PagedSearchResult<ITEM, KeysetPaging> {

    @Override
    public int pageNumber() {
        return paging.pageNumber();
    }

    @Override
    public int pageSize() {
        return paging.pageSize();
    }

    @Override
    public boolean isLast() {
        return afterCursor == null;
    }
}
