/*
 * Holds client sessions in a Guava cache keyed by HTTP session id. The cache is limited to 1,000
 * entries, and each entry is dropped 40 minutes after its last write. save only stores sessions
 * that carry an HTTP session id, and deleteById invalidates whatever key it is given.
 */
package cz.sollania.portaro.util.logging;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

public class InMemoryClientSessionRepository implements ClientSessionRepository {

    @NonNull
    private final Cache<String, ClientSession> clientsByHttpSessionIdCache;

    public InMemoryClientSessionRepository() {
        this.clientsByHttpSessionIdCache = CacheBuilder.newBuilder()
                .expireAfterWrite(40, TimeUnit.MINUTES)
                .maximumSize(1_000)
                .build();
    }

    @Override
    public Optional<ClientSession> getByHttpSessionId(@NonNull String httpSessionId) {
        return Optional.ofNullable(clientsByHttpSessionIdCache.getIfPresent(httpSessionId));
    }

    @Override
    @NonNull
    public ClientSession save(@NonNull ClientSession object) {

        if (object.getHttpSessionId() != null) {
            // Putting the same key again resets its write time, so a session saved on each request
            // stays cached while it is in use.
            clientsByHttpSessionIdCache.put(object.getHttpSessionId(), object);
        }

        return object;
    }

    @Override
    public void deleteById(String id) {
        clientsByHttpSessionIdCache.invalidate(id);
    }

    @Override
    public Map<String, ClientSession> getAllActive() {
        // asMap returns a live view of the cache, not a snapshot.
        return clientsByHttpSessionIdCache.asMap();
    }
}
