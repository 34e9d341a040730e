package cz.sollania.portaro.search;

import cz.sollania.portaro.search.lucene.Facet;

import java.time.Duration;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Page of found items as a search keeps it after a fetch.
 */
public sealed interface PagedSearchResult<ITEM, PAGING extends Paging> permits RangePagedSearchResult, KeySetPagedSearchResult {

    List<ITEM> content();

    int totalElements();

    /**
     * Paging of the next page, null when this page is definitely the last.
     */
    @Nullable PAGING afterCursor();

    List<Facet> availableFacets();

    @Nullable String usedRawQuery();

    Duration duration();

    int pageNumber();

    int pageSize();

    default int numberOfElements() {
        return content().size();
    }

    default boolean isFirst() {
        return pageNumber() == Paging.FIRST_PAGE_NUMBER;
    }

    boolean isLast();

    /**
     * Page of the search result of the given paging kind.
     */
    @SuppressWarnings("unchecked")
    static <ITEM, PAGING extends Paging> PagedSearchResult<ITEM, PAGING> of(InternalSearchResult<ITEM, ?, PAGING> result, Duration duration) {
        @Nullable PAGING after = result.content().getOptionalNextChunkCursor().orElse(null);
        return (PagedSearchResult<ITEM, PAGING>) switch (result.paging()) {
            case RangePaging range -> new RangePagedSearchResult<>(result.content().getItems(), result.totalElements(), range, (RangePaging) after, result.availableFacets(), result.usedRawQuery(), duration);
            case KeysetPaging keyset -> new KeySetPagedSearchResult<>(result.content().getItems(), result.totalElements(), keyset, (KeysetPaging) after, result.availableFacets(), result.usedRawQuery(), duration);
        };
    }
}
