/*
 * Synchronizes one user across every department the provider gives. Each department is handed to
 * the departmented synchronizer, which returns one item result. These are gathered into a bulk
 * result, one item per department.
 */
package cz.sollania.portaro.ext.synchronizer.single;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.ext.synchronizer.result.BulkSyncResult;
import cz.sollania.portaro.ext.synchronizer.result.ItemSyncResult;
import cz.sollania.portaro.user.User;

import java.util.Collection;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class DepartmentedDelegatingForeignSystemUserSynchronizer implements ForeignSystemUserSynchronizer<User> {

    @NonNull private final DepartmentedForeignSystemUserSynchronizer departmentedSynchronizer;
    @NonNull private final Provider<Collection<Department>> enabledDepartmentsProvider;

    @Override
    public BulkSyncResult<User> synchronizeUser(@NonNull ConcreteUserSyncCommand command, UserAuthentication currentAuth) {
        // The provider is asked again on every call, so changes to the enabled departments apply
        // from the next sync.
        Collection<Department> departments = enabledDepartmentsProvider.get();
        // Items follow the order of the provider's collection, so items and departments can be
        // matched by position.
        List<ItemSyncResult<User, ?>> results = ListUtil.convert(departments, department -> departmentedSynchronizer.synchronizeUserOn(command, department, currentAuth));
        return new BulkSyncResult<>(results);
    }
}
