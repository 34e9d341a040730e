/*
 * In-memory DynamicCache backed by a Guava cache that expires entries a fixed time after writing
 * and caps them at MAXIMUM_SIZE. add takes its key explicitly, whereas deleteFromCache derives one
 * through keyGetter, so both must yield the same key for removal to work. Growth is logged as a
 * warning from WARN_LOG_SIZE, and as an error or optionally an exception at the cap.
 */
package cz.sollania.portaro.commons.cache;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalCause;

import cz.sollania.portaro.commons.object.Identified;

import java.io.Serializable;
import java.time.Duration;
import java.util.Optional;
import java.util.function.Function;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class GuavaTimedDynamicCache<E> implements DynamicCache<E>, Serializable {

    public static final int WARN_LOG_SIZE = 200;
    public static final int MAXIMUM_SIZE = 1000;
    private final @NonNull Function<E, ?> keyGetter;
    private final boolean idFragmentsEnabled;
    /**
     * Not final; switched on through throwWhenCacheIsFull() after construction.
     */
    private boolean throwWhenCacheIsFull = false;

    private final @NonNull Cache<Object, E> cache;

    public GuavaTimedDynamicCache(@NonNull Function<E, ?> keyGetter, Duration timeToLive, boolean idFragmentsEnabled) {
        this.keyGetter = keyGetter;
        this.idFragmentsEnabled = idFragmentsEnabled;
        this.cache = CacheBuilder.newBuilder()
                .expireAfterWrite(timeToLive)
                .maximumSize(MAXIMUM_SIZE)
                .removalListener(notification -> {
                    // A put over an existing key is reported as REPLACED and skipped; expiry,
                    // eviction and invalidation are logged.
                    if (notification.getCause() != RemovalCause.REPLACED) {
                        @SuppressWarnings("unchecked") E value = (E) notification.getValue();
                        onRemove(value);
                    }
                }).build();
    }

    public static <E extends Identified<?>> GuavaTimedDynamicCache<E> ofIdentified(Duration timeToLive, boolean idFragmentsEnabled) {
        return new GuavaTimedDynamicCache<>(Identified::getId, timeToLive, idFragmentsEnabled);
    }

    public GuavaTimedDynamicCache<E> throwWhenCacheIsFull() {
        throwWhenCacheIsFull = true;
        return this;
    }

    @Override
    public void add(@NonNull Object id, E obj) {
        cache.put(id, obj);
        log.debug("Saved to cache by id {}, object {}", id, obj);
        // The put has already happened, so the entry stays cached even when the exception is
        // thrown. Example: size 250 logs a warning, size 1000 logs an error or throws.
        if (cache.size() >= MAXIMUM_SIZE) {
            if (throwWhenCacheIsFull) {
                throw new IllegalStateException(getTooLargeSizeMessage(obj));
            } else {
                log.error(getTooLargeSizeMessage(obj));
            }
        } else if (cache.size() >= WARN_LOG_SIZE) {
            log.warn(getTooLargeSizeMessage(obj));
        }
    }

    private String getTooLargeSizeMessage(E addedObject) {
        return "Dynamic cache has %s items (first: %s, current object to add: %s)".formatted(cache.size(), cache.asMap().values().stream().findFirst().orElse(null), addedObject);
    }

    @Override
    public void clear() {
        cache.invalidateAll();
        // cleanUp runs pending maintenance now rather than on a later cache access.
        cache.cleanUp();
        log.debug("Cache cleared");
    }

    @Override
    public Optional<E> findById(@NonNull Object id) {
        // Null means the key is absent or its entry has outlived the time to live.
        E obj = cache.getIfPresent(id);
        if (obj != null) {
            return Optional.of(obj);
        } else {
            log.debug("Getting by id {} but object is not in cache", id);
            return Optional.empty();
        }
    }

    @Override
    public void deleteFromCacheById(Object id) {
        // A null id, for instance from a keyGetter returning null, removes nothing.
        if (id == null) {
            return;
        }
        cache.invalidate(id);

        // also drop entries whose key contains the given id
        if (idFragmentsEnabled) {
            // Plain substring matching: deleting id 12 also removes keys such as "12:en" or "112".
            cache.asMap().keySet().stream().filter(idInCache -> idInCache.toString().contains(id.toString())).forEach(cache::invalidate);
        }

        if (log.isDebugEnabled()) {
            log.debug("Deleted from cache by id {}, cache size is {}", id, getSize());
        }
    }

    @Override
    public void deleteFromCache(E object) {
        Object key = keyGetter.apply(object);
        deleteFromCacheById(key);
    }

    public long getSize() {
        return cache.size();
    }

    private void onRemove(E object) {
        log.debug("Object {} removed from cache, cache size is {}", object, getSize());
    }
}
