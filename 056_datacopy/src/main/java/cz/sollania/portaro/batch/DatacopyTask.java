/*
 * Copies rows with a loader, a processor and a saver. Each chunk's rows are processed one by one,
 * the processed list goes to the saver, and the chunk's cursor leads to the next load. The total
 * count goes to the log consumer at the end.
 */
package cz.sollania.portaro.batch;

import cz.sollania.portaro.search.Chunk;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Copies items chunk by chunk: loads a chunk, processes its items and saves them, until the loader
 * gives the last chunk.
 */
@RequiredArgsConstructor
public class DatacopyTask implements Runnable {

    /**
     * The loader gets this empty map as its params on every load.
     */
    private static final Object NO_PARAMS = Map.of();

    @NonNull private final ChunkLoader<Map<String, Object>, Object, ?> chunkLoader;
    @NonNull private final ItemProcessor<Map<String, Object>, Map<String, Object>> itemProcessor;
    @NonNull private final ChunkSaver<Map<String, Object>> chunkSaver;
    @NonNull private final Consumer<String> logConsumer;

    @Override
    public void run() {
        copy(chunkLoader);
    }

    /**
     * The generic helper captures the loader's cursor type, so the cursor from one chunk can be
     * passed back to loadNext.
     */
    private <C> void copy(ChunkLoader<Map<String, Object>, Object, C> loader) {
        int copied = 0;
        Chunk<Map<String, Object>, C> chunk = loader.loadFirst(NO_PARAMS);
        while (true) {
            List<Map<String, Object>> items = chunk.getItems().stream().map(itemProcessor::process).toList();
            // Even an empty chunk, such as the first load of an empty table, goes to the saver.
            chunkSaver.save(items);
            copied += items.size();
            if (chunk.getOptionalNextChunkCursor().isEmpty()) {
                break;
            }
            chunk = loader.loadNext(NO_PARAMS, chunk.getNextChunkCursor());
        }
        logConsumer.accept("Copied %s rows".formatted(copied));
    }
}
