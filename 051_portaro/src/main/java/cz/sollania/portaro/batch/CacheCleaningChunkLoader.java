package cz.sollania.portaro.batch;

import cz.sollania.portaro.commons.cache.CacheDeleter;
import cz.sollania.portaro.search.Chunk;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loads chunks by the delegate and deletes every loaded item from the cache, so a long batch over
 * many items does not fill the cache.
 */
@RequiredArgsConstructor
public class CacheCleaningChunkLoader<ITEM, P, C> implements ChunkLoader<ITEM, P, C> {

    @NonNull private final ChunkLoader<ITEM, P, C> delegate;
    @NonNull private final CacheDeleter<ITEM> cacheDeleter;

    @Override
    public Chunk<ITEM, C> loadFirst(@NonNull P params) {
        return cleaned(delegate.loadFirst(params));
    }

    @Override
    public Chunk<ITEM, C> loadNext(@NonNull P params, @NonNull C cursor) {
        return cleaned(delegate.loadNext(params, cursor));
    }

    private Chunk<ITEM, C> cleaned(Chunk<ITEM, C> chunk) {
        chunk.getItems().forEach(cacheDeleter::deleteFromCache);
        return chunk;
    }
}
