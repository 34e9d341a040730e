/*
 * Contract for one synchronization run over all items, returning its result.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

public interface BulkSynchronizer<E> {

    BulkSyncResult<E> synchronizeAll();

}
