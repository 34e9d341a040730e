/*
 * Remembers a supplier's result until clearCache is called, after which the next get calls the
 * supplier again. Both methods synchronize on the instance, so one caller computes while others
 * wait for that value.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.cache.CacheCleaner;

import java.time.Duration;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class CachedProvider<V> implements Provider<V>, CacheCleaner {
    
    @NonNull
    private final Supplier<V> delegate;
    
    /**
     * A separate flag rather than a null check lets a null result be cached too instead of being
     * recomputed on every get.
     */
    private boolean cacheValid;
    
    @Nullable
    private V cachedValue;

    @Override
    public synchronized V get() {
        if (!cacheValid) {
            cachedValue = delegate.get();
            cacheValid = true;
        }
        return cachedValue;
    }

    @Override
    public synchronized void clearCache() {
        cachedValue = null;
        cacheValid = false;
    }

    /**
     * Both caching variants throw IllegalStateException instead of wrapping this provider a second
     * time.
     */
    @Override
    public CachedProvider<@NonNull V> cached() {
        throw new IllegalStateException("Provider is already cached, cannot call 'provider.cached()' again");
    }

    @Override
    public TtlCachedProvider<@NonNull V> cached(Duration ttl) {
        throw new IllegalStateException("Provider is already cached, cannot call 'provider.cached(ttl)' again");
    }

}
