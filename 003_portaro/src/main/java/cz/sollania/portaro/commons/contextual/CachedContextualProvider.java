/*
 * Wraps a provider and remembers its result per context in a map guarded by one reentrant lock, so
 * a context is loaded at most once until clear or clearOn removes it.
 */
package cz.sollania.portaro.commons.contextual;

import cz.sollania.portaro.commons.concurrent.ReentrantLockLocker;
import cz.sollania.portaro.commons.object.repo.ItemNotFoundException;

import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.lang.Nullable;

@RequiredArgsConstructor
public class CachedContextualProvider<CTX, V> implements ContextualProvider<CTX, V> {

    @NonNull private final ContextualProvider<CTX, V> delegate;

    @NonNull private final Map<CTX, CachedValue<V>> cache = new HashMap<>();
    @NonNull private final ReentrantLockLocker locker = new ReentrantLockLocker();

    @Override
    public V getOn(CTX ctx) throws ItemNotFoundException {
        return this.locker.lock(() -> {
            // The delegate runs while the lock is held, so concurrent lookups wait for it; if it
            // throws, nothing is stored and the next call loads again.
            final var cachedValue = this.cache.computeIfAbsent(ctx, this::loadValue);
            return cachedValue.value();
        });
    }

    @NonNull
    private CachedValue<V> loadValue(CTX context) {
        final V value = this.delegate.getOn(context);
        return new CachedValue<>(value);
    }

    public void clear() {
        this.locker.lock(this.cache::clear);
    }

    public void clearOn(CTX ctx) {
        this.locker.lock(() -> this.cache.remove(ctx));
    }

    @Override
    public CachedContextualProvider<CTX, V> cached() {
        throw new IllegalStateException("Provider is already cached, cannot call 'contextualProvider.cached()' again");
    }

    /**
     * Wrapping lets a null result be cached, since computeIfAbsent does not store a bare null.
     */
    private record CachedValue<V>(@Nullable V value) {}

}
