/*
 * Uses the person's OpenID identity as its generated name, null when none is set.
 */
package cz.sollania.portaro.user;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;

public class OpenidPersonNameGenerator implements Function<Person, @Nullable String> {

    @Override
    public @Nullable String apply(Person person) {
        return person.getOpenidId();
    }
}
