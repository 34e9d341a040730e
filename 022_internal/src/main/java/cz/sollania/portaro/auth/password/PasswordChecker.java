package cz.sollania.portaro.auth.password;

import cz.sollania.portaro.user.User;

import lombok.NonNull;
import org.jspecify.annotations.Nullable;

/**
 * Checks a raw password against the stored password of a user.
 */
public interface PasswordChecker {

    boolean check(@Nullable String rawPassword, @NonNull User user);
}
