package cz.sollania.portaro.auth.password;

import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import org.jspecify.annotations.Nullable;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Accepts the user's own password (by the delegate) or the universal password, whose hash is
 * configured. A hash that the encoder does not recognise matches nothing.
 */
@RequiredArgsConstructor
public class UniversalPasswordPasswordChecker implements PasswordChecker {

    @NonNull
    private final PasswordChecker delegate;
    @NonNull
    private final PasswordEncoder passwordEncoder;
    @NonNull
    private final String universalPasswordHash;

    @Override
    public boolean check(@Nullable String rawPassword, @NonNull User user) {
        if (delegate.check(rawPassword, user)) {
            return true;
        }
        return rawPassword != null && !rawPassword.isEmpty() && passwordEncoder.matches(rawPassword, universalPasswordHash);
    }
}
