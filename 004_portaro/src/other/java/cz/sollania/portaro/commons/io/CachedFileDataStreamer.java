/*
 * Wraps another FileDataStreamer with a cache of whole file bytes keyed by id. On a hit, the
 * cached bytes are replayed to the reader. On a miss, the delegate streams through a branching
 * reader that copies the bytes as the handler reads them, and the copy is stored only if the
 * stream was branched. The lookup and the fill both run inside the locker's lock for that id.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.concurrent.Locker;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.TimeMeter;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@AllArgsConstructor
public class CachedFileDataStreamer implements FileDataStreamer, CacheCleaner {

    @NonNull
    private final FileDataStreamer delegate;
    @NonNull
    private final DynamicCache<StreamedData> cache;
    /**
     * Passed as the branching limit: 0 caches every file, and any other value caches only files
     * with a known size below it.
     */
    private final long cacheFileSizeLimit;

    @NonNull
    private final Locker<Long> locker = new Locker<>();

    @Override
    public void streamData(@NonNull Long id, FileStreamReader handler) {
        var tm = TimeMeter.start();
        locker.lock(id, () -> {
            var cached = cache.findById(id);
            if (cached.isPresent()) {
                readCachedData(handler, cached.get());
            } else {
                var branchingStream = new ToByteArrayBranchingFileStreamReader(handler).branchingFileSizeLimit(cacheFileSizeLimit);
                delegate.streamData(id, branchingStream);
                log.debug("File data {} not loadad from cache in {}", id, tm.elapsedTimeString());
                // Files over the limit or of unknown size are streamed but never cached, so each
                // later request goes to the delegate again.
                if (branchingStream.wasBranched()) {
                    cache.add(id, new StreamedData(id, branchingStream.getFilename(), branchingStream.getBytes()));
                }
            }
        });
    }

    private static void readCachedData(FileStreamReader reader, StreamedData cached) {
        // Replays with the array length as the size, so the reader always gets a known size.
        FileStreamReader.readFromBytes(reader, cached.filename, cached.bytes);
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    @AllArgsConstructor
    @ToString
    public static class StreamedData implements Identified<Long> {

        @Getter
        @NonNull
        private final Long id;
        private final String filename;
        @ToString.Exclude
        private final byte[] bytes;

    }

}
