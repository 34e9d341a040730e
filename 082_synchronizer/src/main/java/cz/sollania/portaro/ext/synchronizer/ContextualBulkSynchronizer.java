package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

/**
 * Synchronizes within one context value supplied by the caller.
 */
public interface ContextualBulkSynchronizer<E, CTX> {

    BulkSyncResult<E> synchronizeOn(CTX department);

}
