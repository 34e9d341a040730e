package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.matcher.AbstractMatcher;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;

/**
 * Matches when the accessing user is a reader with valid (not expired, not deleted) registration.
 */
public class ValidRegistrationMatcher extends AbstractMatcher<Access<?>> {

    public ValidRegistrationMatcher() {
        super("User with valid registration");
    }

    @Override
    public boolean matches(Access<?> access) {
        return access.getUser() instanceof User user && ReaderRole.hasValidRegistration(user);
    }
}
