/*
 * Counts a user as external only when it is a person with a GUID and the department's setting is
 * exactly true. A null or false setting, or any user that is not a person, gives false.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.function.BiPredicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A person with a GUID is external where the department's setting says so.
 */
@RequiredArgsConstructor
public class GuidExternalUserResolver implements BiPredicate<User, Department> {

    @NonNull
    private final ContextualProvider<Department, Boolean> userWithGuidIsExternal;

    @Override
    public boolean test(@NonNull User user, @NonNull Department department) {
        return user instanceof Person person && person.getGuId() != null && Boolean.TRUE.equals(userWithGuidIsExternal.getOn(department));
    }
}
