/*
 * Decides whether a user counts as external in a department. Only a Person whose net id is set
 * qualifies, and only when the department's contextual setting is exactly TRUE.
 */
package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;

import java.util.function.BiPredicate;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * A person with a NET ID is external where the department's setting says so.
 */
@RequiredArgsConstructor
public class NetIdExternalUserResolver implements BiPredicate<User, Department> {

    @NonNull
    private final ContextualProvider<Department, Boolean> userWithNetIdIsExternal;

    @Override
    public boolean test(@NonNull User user, @NonNull Department department) {
        // A null setting counts as not external, because Boolean.TRUE.equals returns false for
        // null.
        return user instanceof Person person && person.getNetId() != null && Boolean.TRUE.equals(userWithNetIdIsExternal.getOn(department));
    }
}
