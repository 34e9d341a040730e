/*
 * Caps how many threads run actions at the same time at the permit count given to the constructor;
 * further callers block in acquire until a running action finishes.
 */
package cz.sollania.portaro.commons.concurrent;

import java.util.concurrent.Semaphore;
import java.util.function.Supplier;

import lombok.NonNull;
import lombok.SneakyThrows;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SemaphoreLocker implements GlobalLocker {

    @NonNull
    private final Semaphore semaphore;

    public SemaphoreLocker(int maxNofThreads) {
        this.semaphore = new Semaphore(maxNofThreads);
    }

    @SneakyThrows
    @Override
    public <R> R lock(Supplier<R> action) {
        // Acquire sits outside the try, so a failed acquire never releases a permit it did not
        // take.
        this.semaphore.acquire();
        try {
            return action.get();
        } finally {
            this.semaphore.release();
        }
    }

}
