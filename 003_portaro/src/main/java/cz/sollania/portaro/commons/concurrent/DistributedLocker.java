/*
 * Runs an action while holding a lock from a Spring Integration LockRegistry, so callers sharing
 * that registry serialize work per service and key. Both lock variants end in executeLocked, and
 * an interrupt while waiting is logged and rethrown unchecked as RuntimeInterruptedException.
 */
package cz.sollania.portaro.commons.concurrent;

import java.util.function.Supplier;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.integration.support.locks.LockRegistry;

@Slf4j
@RequiredArgsConstructor
public class DistributedLocker<KEY> implements Locker<KEY> {

    @NonNull private final String service;
    @NonNull private final LockRegistry lockRegistry;

    @Override
    public <R> R lock(KEY id, Supplier<R> action) {
        try {
            return lockRegistry.executeLocked(createKey(this.service, id), action::get);
        } catch (InterruptedException e) {
            log.error("Locking for {} in service {} failed", id, service, e);
            throw new RuntimeInterruptedException("Locking for %s in service %s failed".formatted(id, service), e);
        }
    }

    @Override
    public void lock(KEY id, Runnable action) {
        this.lock(id, () -> {
            action.run();
            return null;
        });

    }

    private String createKey(@NonNull String service, @NonNull KEY id) {
        // Prefixing the service keeps equal ids of different services apart: service "a" and id 7
        // give the key "a-7".
        return "%s-%s".formatted(service, id.toString());
    }

}
