/*
 * Uses the login name as the user's text; a null username gives null, so UserStringGenerator goes
 * on to the next generator.
 */
package cz.sollania.portaro.user;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public class UsernameUserNameGenerator implements Function<User, @Nullable String> {

    @Override
    public @Nullable String apply(User user) {
        return user.getUsername();
    }
}
