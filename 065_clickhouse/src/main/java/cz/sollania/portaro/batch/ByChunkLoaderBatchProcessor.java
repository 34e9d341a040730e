package cz.sollania.portaro.batch;

import cz.sollania.portaro.search.Chunk;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Loads all items chunk by chunk and hands each non-empty chunk to the batch consumer, until a
 * chunk is empty or has no next cursor.
 */
@RequiredArgsConstructor
public class ByChunkLoaderBatchProcessor<ITEM, P, C> {

    @NonNull private final ChunkLoader<ITEM, P, C> chunkLoader;
    @NonNull private final Consumer<List<ITEM>> batchConsumer;

    public void process(@NonNull P params) {
        Chunk<ITEM, C> chunk = chunkLoader.loadFirst(params);
        while (!chunk.isEmpty()) {
            batchConsumer.accept(chunk.getItems());
            if (chunk.getOptionalNextChunkCursor().isEmpty()) {
                break;
            }
            chunk = chunkLoader.loadNext(params, chunk.getNextChunkCursor());
        }
    }
}
