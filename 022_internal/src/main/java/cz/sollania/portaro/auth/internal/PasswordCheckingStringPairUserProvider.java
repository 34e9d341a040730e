/*
 * Checks a login made of an identifier and a password. The identifier is resolved to a user within
 * the department context, then the checker verifies the password against that user. An unknown
 * identifier or a wrong password both return empty and are only logged at debug level, so the
 * result does not say which part failed.
 */
package cz.sollania.portaro.auth.internal;

import cz.sollania.portaro.FieldsNotFilledValidationException;
import cz.sollania.portaro.auth.password.PasswordChecker;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class PasswordCheckingStringPairUserProvider<CTX extends Department> implements StringPairUserProvider<CTX> {

    @NonNull
    private final UserByContextualIdentifierLoader<User> userByFirstFieldLoader;
    @NonNull
    private final PasswordChecker passwordChecker;

    @Override
    public Optional<? extends User> get(CTX ctx, @NonNull String firstField, @NonNull String password) {
        // Only the identifier is tested for emptiness; a null password is rejected by the Lombok
        // @NonNull check.
        FieldsNotFilledValidationException.throwIfNullOrEmpty(firstField);

        Optional<? extends User> foundUser = userByFirstFieldLoader.getByCtxAndIdentifier(ctx, firstField);
        if (foundUser.isEmpty()) {
            log.debug("Cannot login - wrong username (or some else first field) {}", firstField);
            return Optional.empty();
        }

        if (!passwordChecker.check(password, foundUser.get())) {
            log.debug("Cannot login - password of user {} (logged by username {}) is not correct", foundUser, firstField);
            return Optional.empty();
        }

        return foundUser;
    }
}
