package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Works as CircuitBreaker - once invoked from multiple threads, throws IllegalStateException with proper message.
 *
 * @param <E> Type of synchronized items
 */
@RequiredArgsConstructor
public class AlreadyRunningCheckingBulkSynchronizer<E> implements BulkSynchronizer<E> {

    /**
     * Set only while a delegate run is in progress; volatile so other threads see the flag without
     * locking.
     */
    private volatile boolean running = false;
    @NonNull
    private final BulkSynchronizer<E> delegate;

    @Override
    public BulkSyncResult<E> synchronizeAll() {
        if (running) {
            throw new IllegalStateException("Synchronization of %s is already running".formatted(delegate));
        }

        // Raised before delegating so a call arriving during the run is rejected.
        running = true;

        try {
            return delegate.synchronizeAll();
        } finally {
            // Cleared in finally so a failed run does not block later runs.
            running = false;
        }
    }

}
