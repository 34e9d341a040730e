package cz.sollania.portaro.export;

import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loads all items belonging to a subject (e.g. all matches of an inventory): the filter sets the
 * subject into empty params, then the chunks are loaded until the last one.
 */
@RequiredArgsConstructor
public class FilteringChunkLoader<SUBJECT, ITEM> {

    @NonNull private final ChunkLoader<ITEM, MapBackedParams, RangePaging> chunkLoader;
    @NonNull private final BiConsumer<SUBJECT, MapBackedParams> filter;

    public List<ITEM> loadAll(@NonNull SUBJECT subject) {
        MapBackedParams params = MapBackedParams.createEmpty();
        filter.accept(subject, params);
        List<ITEM> items = new ArrayList<>();
        Chunk<ITEM, RangePaging> chunk = chunkLoader.loadFirst(params);
        items.addAll(chunk.getItems());
        while (!chunk.isEmpty() && chunk.getOptionalNextChunkCursor().isPresent()) {
            chunk = chunkLoader.loadNext(params, chunk.getNextChunkCursor());
            items.addAll(chunk.getItems());
        }
        return items;
    }
}
