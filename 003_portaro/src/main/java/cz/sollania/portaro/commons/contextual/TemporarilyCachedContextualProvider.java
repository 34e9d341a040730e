/*
 * Caches a delegate contextual provider's results per context in a Guava loading cache that holds
 * at most 100 contexts, each expiring a fixed time after it was written. Values are wrapped in
 * CachedValue so that a null result can be stored, since a Guava loader must not return null.
 * Every read and every reset runs under one shared reentrant lock, so lookups are serialized.
 * Wrapping an already cached provider, or calling cached() on this one, throws
 * IllegalStateException.
 */
package cz.sollania.portaro.commons.contextual;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.UncheckedExecutionException;

import cz.sollania.portaro.commons.concurrent.ReentrantLockLocker;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.time.Duration;
import java.util.concurrent.ExecutionException;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class TemporarilyCachedContextualProvider<CTX, V> implements ContextualProvider<CTX, V> {

    @NonNull
    private final LoadingCache<@NonNull CTX, @NonNull CachedValue<V>> cache;
    @NonNull
    private final ReentrantLockLocker locker = new ReentrantLockLocker();

    public TemporarilyCachedContextualProvider(@NonNull final ContextualProvider<CTX, V> delegate,
                                               @NonNull final Duration ttl) {
        // Only a direct instance is detected; a cached provider hidden inside another wrapper
        // passes this check.
        if (delegate instanceof TemporarilyCachedContextualProvider) {
            throw new IllegalStateException("Provider %s is already cached, do not wrap it again".formatted(delegate));
        }
        cache = CacheBuilder.newBuilder()
                .expireAfterWrite(ttl)
                .maximumSize(100)
                .build(new CacheLoader<>(delegate));
    }

    @Override
    public V getOn(final CTX ctx) throws ItemNotFoundException {
        return locker.lock(() -> {
            try {
                final CachedValue<V> cachedValue = cache.get(ctx);
                return cachedValue.value();
            }
            catch (UncheckedExecutionException e) {
                // Guava wraps unchecked exceptions thrown by load in UncheckedExecutionException;
                // unwrapping lets callers see the delegate's own runtime exception.
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException)e.getCause();      // do not 'factor'
                }
                // A cause that is not a RuntimeException, such as an Error, is wrapped instead.
                throw new RuntimeException(e.getCause());
            }
            catch (final ExecutionException e) {
                throw new RuntimeException(e);
            }
        });
    }

    public void reset() {
        // After this, every context is loaded again from the delegate on its next getOn.
        locker.lock(() -> cache.invalidateAll());
    }

    @Override
    public CachedContextualProvider<CTX, V> cached() {
        throw new IllegalStateException("Provider is already cached, cannot call 'contextualProvider.cached()' again");
    }

    @RequiredArgsConstructor
    private static class CacheLoader<CTX, V> extends com.google.common.cache.CacheLoader<@NonNull CTX, @NonNull CachedValue<V>> {

        @NonNull
        private final ContextualProvider<CTX, V> delegate;

        @Override
        public @NonNull CachedValue<V> load(@NonNull final CTX key) {
            final V value = delegate.getOn(key);
            return new CachedValue<>(value);
        }

    }

    private record CachedValue<V>(@Nullable V value) {
    }

}
