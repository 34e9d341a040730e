package cz.sollania.portaro.search;

import cz.sollania.portaro.search.lucene.Facet;

import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;

/**
 * Result of one search call as a search implementation returns it: the chunk of found items
 * (with the paging of the next chunk), the total count, the paging used, the facets and the raw
 * query really sent (if any).
 */
public record InternalSearchResult<ITEM, PARAMS extends SearchParams, PAGING extends Paging>(
        @NonNull Chunk<ITEM, PAGING> content,
        int totalElements,
        @NonNull PAGING paging,
        @NonNull List<Facet> availableFacets,
        @Nullable String usedRawQuery
) {

    public static <ITEM, PARAMS extends SearchParams, PAGING extends Paging> InternalSearchResult<ITEM, PARAMS, PAGING> empty(@NonNull PAGING paging) {
        return new InternalSearchResult<>(Chunk.ofNothing(), 0, paging, List.of(), null);
    }

    public InternalSearchResult<ITEM, PARAMS, PAGING> withContent(@NonNull Chunk<ITEM, PAGING> newContent) {
        return withModifiedContent(newContent);
    }

    /**
     * Replaces the items (possibly by items of another type), keeping totals, paging, facets and
     * query.
     */
    public <T> InternalSearchResult<T, PARAMS, PAGING> withModifiedContent(@NonNull Chunk<T, PAGING> newContent) {
        return new InternalSearchResult<>(newContent, totalElements, paging, availableFacets, usedRawQuery);
    }
}
