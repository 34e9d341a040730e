/*
 * Caches a supplier's result for a fixed time to live and reloads lazily on the first get after
 * expiry. get, hasToBeReloaded and clearCache synchronize on the same instance, so the expiry
 * check and the reload happen together and only one thread calls the delegate at a time.
 * clearCache resets both fields, which forces the next get to reload.
 */
package cz.sollania.portaro.commons.object;

import cz.sollania.portaro.commons.cache.CacheCleaner;

import java.time.Duration;
import java.time.Instant;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

import static lombok.AccessLevel.PRIVATE;

@RequiredArgsConstructor(access = PRIVATE)
public class TtlCachedProvider<V> implements Provider<V>, CacheCleaner {

    public static <V> TtlCachedProvider<V> of(@NonNull Supplier<V> delegate, @NonNull Duration ttl) {
        return new TtlCachedProvider<>(delegate, ttl);
    }

    /**
     * ofSeconds(30, s) builds the same provider as of(s, Duration.ofSeconds(30)).
     */
    public static <V> TtlCachedProvider<V> ofSeconds(
            long seconds,
            @NonNull Supplier<V> delegate
    ) {
        return TtlCachedProvider.of(delegate, Duration.ofSeconds(seconds));
    }

    @NonNull
    private final Supplier<V> delegate;
    @NonNull
    private final Duration ttl;

    /**
     * Null means the value was never loaded or has been cleared, and hasToBeReloaded treats that
     * as expired.
     */
    @Nullable
    private Instant lastReloadTime = null;
    @Nullable
    private V cachedValue;

    @Override
    public synchronized V get() {
        if (hasToBeReloaded()) {
            // A null result from the delegate is cached like any other value until the ttl runs
            // out, because reloading depends only on lastReloadTime.
            cachedValue = delegate.get();
            lastReloadTime = Instant.now();
        }
        return cachedValue; // FIXME : If cachedValue is not thread-safe, this can cause data races (not strictly, it can just contain outdated value, but it won't be broken)
    }

    private synchronized boolean hasToBeReloaded() {
        // With a 60 s ttl and a load at time t, a get at t+59 s returns the cached value and a get
        // after t+60 s reloads. Exactly at t+60 s, isBefore is false, so the value is kept.
        return lastReloadTime == null
                || lastReloadTime.plus(ttl).isBefore(Instant.now());
    }

    @Override
    public synchronized void clearCache() {
        cachedValue = null;
        lastReloadTime = null;
    }

    /**
     * Wrapping this provider in another cache is refused with an IllegalStateException.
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
