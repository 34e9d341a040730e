/*
 * Picks the source of a user's departments on each call: a level test built from userLoader
 * decides between the full department list and the delegate's list, so the delegate is never asked
 * for SU users.
 */
package cz.sollania.portaro.user.sec;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.UserByBasicUserLoader;
import cz.sollania.portaro.user.UserDepartmentsLoader;
import cz.sollania.portaro.user.UserFunctions;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A user with the SU edit level gets all departments; any other user gets the departments of the
 * delegate.
 */
@RequiredArgsConstructor
public class UserDepartmentsLoaderSuEditLevelChecking implements UserDepartmentsLoader {

    @NonNull private final UserDepartmentsLoader delegate;
    @NonNull private final UserByBasicUserLoader userLoader;
    @NonNull private final AllValuesProvider<Department> allDepartmentsProvider;

    @Override
    public List<Department> getAllByUser(BasicUser user) {
        if (UserFunctions.hasSuEditLevel(userLoader).test(user)) {
            // Nothing is filtered here; the provider's full list is returned as it is.
            return allDepartmentsProvider.getAll();
        }
        return delegate.getAllByUser(user);
    }
}
