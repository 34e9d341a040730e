/*
 * Contract for syncing one user within a single department and returning one item result, which
 * the delegating synchronizer gathers per department.
 */
package cz.sollania.portaro.ext.synchronizer.single;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.user.User;

import lombok.NonNull;

public interface DepartmentedForeignSystemUserSynchronizer {

    /**
     * Synchronize user on specified department
     */
    ItemSyncResult<User, ?> synchronizeUserOn(@NonNull ConcreteUserSyncCommand command, Department ctx, UserAuthentication currentAuth);
}
