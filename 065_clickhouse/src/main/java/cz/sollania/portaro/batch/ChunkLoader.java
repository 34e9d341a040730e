package cz.sollania.portaro.batch;

import cz.sollania.portaro.search.Chunk;

import lombok.NonNull;

/**
 * Loads items chunk by chunk: the first chunk by the params, each next one by the cursor the
 * previous chunk gave.
 *
 * @param <ITEM> loaded item
 * @param <P> params of the loading
 * @param <C> cursor pointing at the next chunk
 */
public interface ChunkLoader<ITEM, P, C> {

    Chunk<ITEM, C> loadFirst(@NonNull P params);

    Chunk<ITEM, C> loadNext(@NonNull P params, @NonNull C cursor);
}
