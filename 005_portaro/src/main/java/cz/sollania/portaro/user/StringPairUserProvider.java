package cz.sollania.portaro.user;

import java.util.Optional;

/**
 * Finds a user by a pair of strings (e.g. login name and password) within a context.
 */
public interface StringPairUserProvider<CTX> {

    Optional<? extends User> get(CTX ctx, String first, String second);
}
