package cz.sollania.portaro.search.batch;

import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.search.SearchParams;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loads chunks as pages of the given size from a search loader; the cursor is the paging of the
 * next page.
 */
@RequiredArgsConstructor
public class BySearchLoaderRangePagingChunkLoader<ITEM, P extends SearchParams> implements ChunkLoader<ITEM, P, RangePaging> {

    @NonNull private final PageSearchLoader<P, ITEM, RangePaging> searchLoader;
    private final int chunkSize;

    @Override
    public Chunk<ITEM, RangePaging> loadFirst(@NonNull P params) {
        return searchLoader.getPage(RangePaging.forFirstPage(chunkSize), params);
    }

    @Override
    public Chunk<ITEM, RangePaging> loadNext(@NonNull P params, @NonNull RangePaging cursor) {
        return searchLoader.getPage(cursor, params);
    }
}
