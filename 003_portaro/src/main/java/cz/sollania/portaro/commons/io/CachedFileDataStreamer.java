/*
 * Wraps a file data streamer with a cache of whole-file bytes. Range requests always go to the
 * delegate. A full request takes the lock for its id, then serves the file from the cache or reads
 * it through the delegate while copying it, storing the copy only if its size was known and below
 * the limit.
 */
package cz.sollania.portaro.commons.io;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.concurrent.Locker;
import cz.sollania.portaro.commons.concurrent.StripedLocker;
import cz.sollania.portaro.commons.object.Identified;
import cz.sollania.portaro.commons.util.TimeMeter;

import jakarta.annotation.Nullable;

import java.util.Optional;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class CachedFileDataStreamer implements FileDataStreamer, CacheCleaner {

    @NonNull private final FileDataStreamer delegate;
    @NonNull private final DynamicCache<StreamedData> cache;
    /**
     * Passed as the branching size limit, so only files whose reported size is below this value
     * are stored in the cache.
     */
    private final long cacheFileSizeLimit;

    /**
     * Keyed by file id, so the cache lookup, the delegate read and the cache store for one id all
     * run inside a single lock call.
     */
    @NonNull private final Locker<Long> locker = new StripedLocker<>();

    @Override
    public void streamData(@NonNull Long id, @Nullable BytesRange range, @NonNull FileStreamConsumer streamConsumer) {
        var tm = TimeMeter.start();

        if (range != null) {
            //disable caching for serving range requests
            log.debug("File cache bypassed, partial file {} requested with range {}!", id, range);
            delegate.streamData(id, range, streamConsumer);
            return;
        }

        locker.lock(id, () -> {
            Optional<StreamedData> cached = cache.findById(id);
            if (cached.isPresent()) {
                consumeCachedData(streamConsumer, cached.get());
            } else {
                // Wraps the caller's consumer so that one delegate read both serves the caller and
                // fills the bytes that are cached afterwards.
                var branchingStream = new ToByteArrayBranchingFileStreamConsumer(streamConsumer).branchingFileSizeLimit(cacheFileSizeLimit);
                delegate.streamData(id, null, branchingStream);
                log.debug("File data {} not loaded from cache in {}", id, tm.elapsedTimeString());
                // An unknown or oversized file is not branched, so nothing is cached and the next
                // request reads it from the delegate again.
                if (branchingStream.wasBranched()) {
                    cache.add(id, new StreamedData(id, branchingStream.getFilename(), branchingStream.getBytes()));
                }
            }
        });
    }

    private static void consumeCachedData(FileStreamConsumer streamConsumer, StreamedData cached) {
        // Replays the cached filename and bytes to the consumer as if they came from the delegate.
        FileStreamConsumer.streamBytes(streamConsumer, cached.filename, cached.bytes);
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    /**
     * The cache entry for one file. The bytes are left out of toString so that logging an entry
     * does not print the file content.
     */
    @RequiredArgsConstructor
    @ToString
    public static class StreamedData implements Identified<Long> {
        @Getter @NonNull private final Long id;
        private final String filename;
        @ToString.Exclude private final byte[] bytes;
    }
}
