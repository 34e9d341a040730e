package cz.sollania.portaro.user.matcher;

import cz.sollania.portaro.matcher.AbstractMatcher;

import java.util.List;

import lombok.Getter;
import lombok.NonNull;

/**
 * Matches when the accessing user is one of the given users (by id).
 */
public class ConcreteUserMatcher extends AbstractMatcher<Access<?>> {

    @NonNull @Getter private final List<Integer> userIds;

    public ConcreteUserMatcher(@NonNull List<Integer> userIds) {
        super("User one of " + userIds);
        this.userIds = userIds;
    }

    @Override
    public boolean matches(Access<?> access) {
        return userIds.contains(access.getUser().getId());
    }
}
