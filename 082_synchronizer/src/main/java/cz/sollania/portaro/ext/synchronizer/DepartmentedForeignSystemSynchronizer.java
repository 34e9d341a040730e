package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

/**
 * Synchronizer for particular department
 *
 * @param <E> - type of synchronized items
 */
public interface DepartmentedForeignSystemSynchronizer<E> {

    /**
     * Synchronizes every item of one department, using the given authentication for any changes
     * made.
     */
    public BulkSyncResult<E> synchronizeAllOn(Department currentDepartment, UserAuthentication currentAuth);
}
