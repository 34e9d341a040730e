/*
 * Matches an access whose user is a User with at least one blocked reader account. A user with no
 * reader accounts, or a BasicUser that is not a User, gives false.
 */
package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.matcher.AbstractMatcher;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.reader.ReaderRole;

/**
 * Matches when the accessing user has a blocked reader account.
 */
public class BlockedUserMatcher extends AbstractMatcher<Access<?>> {

    public BlockedUserMatcher() {
        super("Blocked user");
    }

    @Override
    public boolean matches(Access<?> access) {
        // anyMatch stops at the first blocked account and returns false on an empty stream of
        // accounts.
        return access.getUser() instanceof User user && user.getReaderAccounts().stream().anyMatch(ReaderRole::getBlocked);
    }
}
