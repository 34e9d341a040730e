/*
 * Lazily calls the delegate on the first get() and returns that value until clearCache() resets
 * it. Both operations run under the same reentrant lock, so concurrent first calls invoke the
 * delegate once.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.concurrent.ReentrantLockLocker;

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
     * Separate from cachedValue so a delegate that returns null is still cached and not called
     * again.
     */
    private boolean cacheValid;

    @Nullable
    private V cachedValue;

    @NonNull
    private final ReentrantLockLocker locker = new ReentrantLockLocker();

    @Override
    public V get() {
        return locker.lock(() -> {
            if(!cacheValid) {
                this.cachedValue = delegate.get();
                this.cacheValid = true;
            }
            return cachedValue;
        });
    }

    @Override
    public void clearCache() {
        locker.lock(() -> {
            this.cachedValue = null;
            this.cacheValid = false;
        });
    }

    public boolean isCacheValid() {
        return cacheValid;
    }

    /**
     * Both cached variants throw, so a provider cannot be wrapped in another caching layer.
     */
    @Override
    @NonNull
    public CachedProvider<V> cached() {
        throw new IllegalStateException("Provider is already cached, cannot call 'provider.cached()' again");
    }

    @Override
    @NonNull
    public TtlCachedProvider<V> cached(Duration ttl) {
        throw new IllegalStateException("Provider is already cached, cannot call 'provider.cached(ttl)' again");
    }

    @Override
    public String toString() {
        if (cacheValid) {
            return "CachedProvider{cached " + this.cachedValue + "}";
        } else {
            return "CachedProvider{->" + delegate + "}";
        }
    }
}
