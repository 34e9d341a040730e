/*
 * Wraps another Saver so that saving an object also evicts cache entries for it. Eviction runs
 * right after the delegate's save, or is deferred to a callback registered for after the
 * transaction commits. The mode is a mutable flag set through afterTransactionCommit. It applies
 * to every later save on the same instance.
 */
package cz.sollania.portaro.commons.cache;

import cz.sollania.portaro.commons.object.repo.Saver;
import cz.sollania.portaro.tx.AfterCommitCallbackRegistrar;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Injects saving object by {@link #delegate} delegate with cache cleaning called by {@link #cacheCleaners} cleaner.
 * Cache cleaning is performed right after {@link Saver#save(Object)} of the delegate, or after transaction commit
 * when {@link #afterTransactionCommit()} was called.
 */
@RequiredArgsConstructor
public class CacheCleaningSaver<E, RET> implements Saver<E, RET> {
    private static final Logger log = LoggerFactory.getLogger(CacheCleaningSaver.class);
    @NonNull
    private final Saver<E, RET> delegate;
    @NonNull
    private final CacheDeletableByObject<E> cacheCleaners;
    /**
     * False means immediate eviction; it only ever changes from false to true.
     */
    private boolean afterTransactionCommit = false;

    public static <E, RET> CacheCleaningSaver<E, RET> fromObjectCleaner(
            @NonNull final Saver<E, RET> delegate,
            @NonNull final CacheDeletableByObject<E> cacheCleaner
    ) {
        return new CacheCleaningSaver<>(delegate, cacheCleaner);
    }

    public static <E, RET> CacheCleaningSaver<E, RET> fromGenericCleaners(
            @NonNull final Saver<E, RET> delegate,
            @NonNull final List<CacheCleaner> cacheCleaners
    ) {
        // These generic factories wrap cleaners that ignore the saved object and clear their whole
        // caches.
        return new CacheCleaningSaver<>(delegate, new AllCacheObjectIgnoringCleanerAdapter<>(cacheCleaners));
    }

    public static <E, RET> CacheCleaningSaver<E, RET> fromGenericCleaner(
            @NonNull final Saver<E, RET> delegate,
            @NonNull final CacheCleaner cacheCleaner
    ) {
        return new CacheCleaningSaver<>(delegate, new AllCacheObjectIgnoringCleanerAdapter<>(cacheCleaner));
    }

    /**
     * Must be called before save to take effect; it returns this so it can be chained after a
     * factory call.
     */
    public CacheCleaningSaver<E, RET> afterTransactionCommit() {
        this.afterTransactionCommit = true;
        return this;
    }

    @Override
    @NonNull
    public RET save(@NonNull final E object) {
        log.debug("Saving {} via {}", object, delegate.getClass().getSimpleName());
        // Delegate first, eviction second: if the delegate throws, no eviction happens or is
        // scheduled.
        final RET ret = delegate.save(object);
        clearCaches(object);
        return ret;
    }

    private void clearCaches(E object) {
        if (afterTransactionCommit) {
            registerForAfterCommitCacheCleaning(object);
        } else {
            cacheCleaners.deleteCached(object);
        }
    }

    private void registerForAfterCommitCacheCleaning(E object) {
        // The lambda captures the saved object, so the same instance is handed to the cleaners
        // when the callback runs.
        AfterCommitCallbackRegistrar.register(
                () -> cacheCleaners.deleteCached(object)
        );
    }
}
