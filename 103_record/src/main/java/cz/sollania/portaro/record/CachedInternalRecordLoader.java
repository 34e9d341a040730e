/*
 * Read-through cache in front of another InternalRecordLoader, keyed by record uuid. Single
 * lookups consult the cache, fall back to the delegate and store the result; batch lookups split
 * the ids into hits and misses and load only the misses in one delegate call. A scheduled check
 * warns when a Guava-backed cache grows past 400 entries.
 */
package cz.sollania.portaro.record;

import cz.sollania.portaro.commons.cache.DynamicCache;
import cz.sollania.portaro.commons.cache.GuavaTimedDynamicCache;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Scheduled;

@Slf4j
@RequiredArgsConstructor
public class CachedInternalRecordLoader implements InternalRecordLoader {

    @NonNull
    private final DynamicCache<Record> cache;
    @NonNull
    private final InternalRecordLoader delegate;

    @Override
    public Record getById(@NonNull UUID id) throws ItemNotFoundException {
        Objects.requireNonNull(id, "id is marked non-null but is null");

        final Optional<Record> cached = cache.findById(id);
        // An ItemNotFoundException from the delegate propagates and nothing is cached; on a hit
        // the record is added again under the same id.
        final Record record = cached.orElseGet(() -> delegate.getById(id));

        cache.add(id, record);
        return record;
    }

    @Override
    public List<Record> getAllByIds(@NonNull List<UUID> ids) {
        Objects.requireNonNull(ids, "ids is marked non-null but is null");

        // Starts as an immutable empty list and is replaced by an ArrayList on the first miss,
        // sized for the ids not yet found in the cache.
        List<UUID> idsToLoad = List.of();
        List<Record> result = new ArrayList<>(ids.size());

        for (UUID id : ids) {
            final Optional<Record> cached = cache.findById(id);
            if (cached.isPresent()) {
                result.add(cached.get());
            } else {
                if (idsToLoad.isEmpty()) {
                    idsToLoad = new ArrayList<>(ids.size() - result.size()); // create only once, only if needed
                }
                idsToLoad.add(id);
            }
        }

        if (log.isInfoEnabled()) {
            log.info("In cache is {} records, will load {} records from DB.", result.size(), idsToLoad.size());
        }

        if (!idsToLoad.isEmpty()) {
            List<Record> databased = delegate.getAllByIds(idsToLoad);
            databased.forEach(record -> {
                cache.add(record.getId(), record);
            });
            // Loaded records are appended after all cached ones, so with a mix of hits and misses
            // the result does not follow the order of the ids: for [a, b, c] with only b cached, b
            // comes first.
            result.addAll(databased);

        }

        return result;
    }

    @Scheduled(fixedDelay = 10_000, initialDelay = 10_000)
    public void logCurrentState() {
        if (cache instanceof GuavaTimedDynamicCache<?> guavaCache && guavaCache.getSize() > 400) {
            log.warn("Record loader cache size is {} (loader {})", guavaCache.getSize(), this);
        }
    }
}
