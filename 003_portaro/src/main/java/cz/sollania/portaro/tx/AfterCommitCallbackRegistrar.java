/*
 * Runs a callback after the current Spring transaction commits, or at once when no transaction
 * synchronization is active.
 */
package cz.sollania.portaro.tx;

import lombok.NonNull;

import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Spustí akci až po commitu aktuální transakce; bez aktivní transakce ji spustí hned.
 */
public class AfterCommitCallbackRegistrar {

    public static void register(@NonNull Runnable callback) {
        // registerSynchronization would throw IllegalStateException without active
        // synchronization, so the callback runs immediately instead.
        if (!TransactionSynchronizationManager.isSynchronizationActive()) {
            callback.run();
            return;
        }
        // Only afterCommit is overridden, so the callback never runs on rollback.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCommit() {
                callback.run();
            }
        });
    }
}
