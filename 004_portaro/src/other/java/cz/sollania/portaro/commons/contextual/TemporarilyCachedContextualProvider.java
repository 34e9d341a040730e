/*
 * Memoizes a delegate contextual provider per context for a fixed time-to-live through a Guava
 * LoadingCache. getOn asks the cache, whose loader calls the delegate on a miss or after expiry,
 * while reset drops all entries. Values are wrapped in CachedValue because Guava refuses null
 * loads, which lets a null delegate result be cached too. Both cached variants throw to prevent
 * stacking a second cache.
 */
package cz.sollania.portaro.commons.contextual;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.time.Duration;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class TemporarilyCachedContextualProvider<CTX, V> implements ContextualProvider<CTX, V> {

    @NonNull private final LoadingCache<CTX, CachedValue<V>> cache;


    public TemporarilyCachedContextualProvider(@NonNull ContextualProvider<CTX, V> delegate, @NonNull Duration ttl) {
        // At most 100 contexts are held, so Guava may evict entries before ttl elapses.
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(ttl)
                .maximumSize(100)
                .build(new CacheLoader<>(delegate));
    }


    @SneakyThrows
    @Override public synchronized V getOn(CTX ctx) throws ItemNotFoundException {
        try {
            return cache.get(ctx).value;
        }
        catch(UncheckedExecutionException cause) {
            // unwrap the exception thrown by the delegate
            throw cause.getCause();
        }
    }

    public synchronized void reset() {
        cache.invalidateAll();
    }

    @Override public CachedContextualProvider<CTX, V> cached() {
        throw new IllegalStateException("Provider is already cached, cannot call 'contextualProvider.cached()' again");
    }

    @Override public TemporarilyCachedContextualProvider<CTX, V> cached(Duration ttl) {
        throw new IllegalStateException("Provider is already cached, cannot call 'contextualProvider.cached(ttl)' again");
    }


    private record CachedValue<V>(@Nullable V value) {}

    @RequiredArgsConstructor
    private static class CacheLoader<CTX, V> extends com.google.common.cache.CacheLoader<CTX, CachedValue<V>> {

        @NonNull private final ContextualProvider<CTX, V> delegate;


        @Override
        public @NonNull CachedValue<V> load(@NonNull CTX key) {
            V value = delegate.getOn(key);
            return new CachedValue<>(value);
        }

    }

}
