/*
 * Wraps another synchronizer so that a call to synchronizeAll made while an earlier call on the
 * same instance is still running fails with IllegalStateException instead of starting a second
 * run.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AlreadyRunningCheckingForeignSystemSynchronizer<E extends LabeledIdentified<?>> implements ForeignSystemSynchronizer<E> {

    private volatile boolean running = false;

    @NonNull
    private final ForeignSystemSynchronizer<E> delegate;

    @Override
    public BulkSyncResult<E> synchronizeAll() {
        if (running) {
            throw new IllegalStateException("Synchronization of %s is already running".formatted(delegate));
        }
        running = true;
        try {
            return delegate.synchronizeAll();
        }
        finally {
            // Cleared in finally, so a delegate run that throws does not leave the flag set and
            // block every later call.
            running = false;
        }
    }
}
