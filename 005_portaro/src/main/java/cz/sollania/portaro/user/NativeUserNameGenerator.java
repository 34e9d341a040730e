/*
 * Uses the user's own name from getName as its generated name, passing on a null.
 */
package cz.sollania.portaro.user;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public class NativeUserNameGenerator implements Function<NativeNamedUser, @Nullable String> {

    @Override
    public @Nullable String apply(NativeNamedUser user) {
        return user.getName();
    }
}
