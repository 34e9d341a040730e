/*
 * Caches a supplier's value and loads it again once a fixed time-to-live has passed since the last
 * load. get and clearCache both run their work through one locker. In get, hasToBeReloaded chooses
 * between the cached value and a fresh delegate call. clearCache resets the state so that the next
 * get loads again.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.cache.CacheCleaner;
import cz.sollania.portaro.commons.concurrent.ReentrantLockLocker;

import java.time.Duration;
import java.time.Instant;
import java.util.function.Supplier;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor(access = AccessLevel.PRIVATE)
public class TtlCachedProvider<V> implements Provider<V>, CacheCleaner {

    @NonNull private final Supplier<V> delegate;
    @NonNull private final Duration ttl;

    @Nullable private Instant lastReloadTime = null;
    @Nullable private V cachedValue;

    @NonNull private final ReentrantLockLocker locker = new ReentrantLockLocker();

    public static <V> TtlCachedProvider<V> of(@NonNull Supplier<V> delegate, @NonNull Duration ttl) {
        return new TtlCachedProvider<>(delegate, ttl);
    }

    public static <V> TtlCachedProvider<V> ofSeconds(long seconds, @NonNull Supplier<V> delegate) {
        return of(delegate, Duration.ofSeconds(seconds));
    }

    @Override
    public V get() {
        return locker.lock(() -> {
            if (hasToBeReloaded()) {
                // A null lastReloadTime marks the not-yet-loaded or cleared state, so a null from
                // the delegate still counts as loaded. The time is stored only after
                // delegate.get() returns, so a throwing delegate leaves the old state and the next
                // call tries again.
                cachedValue = delegate.get();
                lastReloadTime = Instant.now();
            }
            return cachedValue;
        });
    }

    private boolean hasToBeReloaded() {
        // Expiry is strict: with a ttl of 60 seconds and a load at second 0, a call at second 60
        // still gets the cached value and a call at second 61 reloads.
        return lastReloadTime == null || lastReloadTime.plus(ttl).isBefore(Instant.now());
    }

    @Override
    public void clearCache() {
        locker.lock(() -> {
            cachedValue = null;
            lastReloadTime = null;
        });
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
