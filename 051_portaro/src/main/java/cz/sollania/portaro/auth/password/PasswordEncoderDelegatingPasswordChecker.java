package cz.sollania.portaro.auth.password;

import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.jspecify.annotations.Nullable;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Matches the raw password against the user's stored password hash. A user without a hash or an
 * empty password never matches.
 */
@RequiredArgsConstructor
public class PasswordEncoderDelegatingPasswordChecker implements PasswordChecker {

    @NonNull
    private final PasswordEncoder passwordEncoder;

    @Override
    public boolean check(@Nullable String rawPassword, @NonNull User user) {
        if (rawPassword == null || rawPassword.isEmpty() || user.getPasswordHash() == null) {
            return false;
        }
        return passwordEncoder.matches(rawPassword, user.getPasswordHash());
    }
}
