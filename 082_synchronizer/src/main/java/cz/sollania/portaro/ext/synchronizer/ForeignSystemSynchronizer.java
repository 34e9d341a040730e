package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

/**
 * Synchronization for all applicable and enabled departments.
 *
 * @param <E> - type of synchronized item
 */
public interface ForeignSystemSynchronizer<E> {
	
	/**
	 * Returns the merged result of the whole run.
	 */
	public BulkSyncResult<E> synchronizeAll();

}
