/*
 * Contract for synchronizing all items of one department under a given user authentication,
 * returning a single result.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

public interface AuthenticatedContextualBulkSynchronizer<E> {

    BulkSyncResult<E> synchronizeAllOn(Department department, UserAuthentication currentAuth);

}
