/*
 * Lets an access through only when its user is a full User that holds the administrator role. A
 * BasicUser that is not a User never matches, whatever else it carries.
 */
package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.matcher.AbstractMatcher;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.admin.AdministratorRole;

/**
 * Matches when the accessing user has the administrator role.
 */
public class AdministratorAllowingMatcher extends AbstractMatcher<Access<?>> {

    public AdministratorAllowingMatcher() {
        super("Logged administrator");
    }

    @Override
    public boolean matches(Access<?> access) {
        // The pattern test runs first, so the role lookup happens only on User instances; any
        // other BasicUser gives false.
        return access.getUser() instanceof User user && user.hasRole(AdministratorRole.class);
    }
}
