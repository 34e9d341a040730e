/*
 * Caches a supplier's value with no time limit until clearCache is called. It takes no lock, so
 * concurrent first calls can each invoke the delegate.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.cache.CacheCleaner;

import java.time.Duration;
import java.util.function.Supplier;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class UnsafeCachedProvider<V> implements Provider<V>, CacheCleaner {

    @NonNull private final Supplier<V> delegate;

    @Getter
    private boolean cacheValid;
    @Nullable
    private V cachedValue;

    @Override
    public V get() {
        // The cacheValid flag, not a null check, decides whether to load, so a null returned by
        // the delegate is cached and the delegate is not called again.
        if (!cacheValid) {
            cachedValue = delegate.get();
            cacheValid = true;
        }
        return cachedValue;
    }

    @Override
    public void clearCache() {
        cachedValue = null;
        cacheValid = false;
    }

    @Override
    public @NonNull CachedProvider<V> cached() {
        throw new IllegalStateException("Provider is already cached, cannot call 'provider.cached()' again");
    }

    @Override
    public @NonNull TtlCachedProvider<V> cached(Duration ttl) {
        throw new IllegalStateException("Provider is already cached, cannot call 'provider.cached(ttl)' again");
    }

}
