package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.matcher.AbstractMatcher;

/**
 * Matches when the accessing user is evided (logged in, not anonymous).
 */
public class LoggedUserMatcher extends AbstractMatcher<Access<?>> {

    public LoggedUserMatcher() {
        super("Logged user");
    }

    @Override
    public boolean matches(Access<?> access) {
        return access.getUser().isEvided();
    }
}
