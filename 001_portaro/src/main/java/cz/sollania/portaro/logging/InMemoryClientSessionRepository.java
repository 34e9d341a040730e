/*
 * Holds active client sessions in a Guava cache keyed by HTTP session id.
 */
package cz.sollania.portaro.logging;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public class InMemoryClientSessionRepository implements ClientSessionRepository {

    /**
     * An entry drops out 40 minutes after its last put, or earlier once more than 1000 are held.
     * Callers then treat that session as unknown.
     */
    @NonNull
    private final Cache<String, ClientSession> clientsByHttpSessionIdCache = CacheBuilder.newBuilder()
            .expireAfterWrite(40L, TimeUnit.MINUTES)
            .maximumSize(1000)
            .build();

    @Override
    public Optional<ClientSession> getByHttpSessionId(@NonNull final String httpSessionId) {
        return Optional.ofNullable(clientsByHttpSessionIdCache.getIfPresent(httpSessionId));
    }

    @Override
    public ClientSession save(final ClientSession object) {
        // A session without an HTTP session id is returned but never stored.
        if (object.getHttpSessionId() != null) {
            clientsByHttpSessionIdCache.put(object.getHttpSessionId(), object);
        }
        return object;
    }

    @Override
    public void deleteById(final String id) {
        // The id is used directly as the cache key, so only an HTTP session id removes an entry.
        clientsByHttpSessionIdCache.invalidate(id);
    }

    @Override
    public Map<String, ClientSession> getAllActive() {
        // Returns the cache's live map view, so later puts and evictions show through it.
        return clientsByHttpSessionIdCache.asMap();
    }
}
