/*
 * Decorates a department-bound synchronizer so that, after the delegate finishes, one event with
 * the configured code is saved for that department and authentication, but only when the result
 * holds at least one item.
 */
package cz.sollania.portaro.ext.synchronizer;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.event.Eventer;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@RequiredArgsConstructor
@Slf4j
public class EventSavingDepartmentedForeignSystemSynchronizer<E> implements DepartmentedForeignSystemSynchronizer<E> {

    @NonNull
    private final DepartmentedForeignSystemSynchronizer<E> delegate;
    @NonNull
    private final Eventer eventer;
    @NonNull
    private final String eventCode;
	
	@Override
	public BulkSyncResult<E> synchronizeAllOn(Department currentDepartment, UserAuthentication currentAuth) {
	    BulkSyncResult<E> result = delegate.synchronizeAllOn(currentDepartment, currentAuth);
        // An empty result saves no event; either way the delegate's result is returned unchanged.
        if (!result.items().isEmpty()) {
            eventer.save(eventCode, currentAuth, currentDepartment, "Synchronization Task");
        }
        return result;
	}
}
