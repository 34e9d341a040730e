/*
 * Contract for syncing one user into a bulk result; the composite merges several implementations,
 * and the delegating one fans out per department.
 */
package cz.sollania.portaro.ext.synchronizer.single;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.LabeledIdentified;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;

import lombok.NonNull;

public interface ForeignSystemUserSynchronizer<E extends LabeledIdentified<?>> {

    /**
     * Synchronize user on all departments
     */
    BulkSyncResult<E> synchronizeUser(@NonNull ConcreteUserSyncCommand command, UserAuthentication currentAuth);
}
