/*
 * Runs each action while holding one ReentrantLock owned by the instance, so actions on the same
 * instance never overlap, and a thread already inside can enter again without blocking.
 */
package cz.sollania.portaro.commons.concurrent;

import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@NoArgsConstructor
public class ReentrantLockLocker implements GlobalLocker {

    @NonNull private final ReentrantLock lock = new ReentrantLock();

    @Override
    public <R> R lock(Supplier<R> action) {
        try {
            this.lock.lock();
            return action.get();
        } finally {
            // Releasing in finally frees the lock even when the action throws.
            this.lock.unlock();
        }
    }

}
