/*
 * Wraps another provider and, once the delegate finds a user, gives that user a role built by the
 * factory registered for its username. Registrations are kept in a TreeMap with case-insensitive
 * order, so "su" and "SU" are one key and a later registration replaces an earlier one. The role
 * is added to the user object the delegate returned, which is then returned as it is.
 */
package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.role.UserRole;

import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Adds custom roles to the found user by its username in any case (e.g. the administrator role of "su",
 * whose user row is named "SU").
 */
@RequiredArgsConstructor
public class PostModifyingUserProvider<CTX> implements StringPairUserProvider<CTX> {

    @NonNull
    private final StringPairUserProvider<CTX> delegate;
    private final Map<String, Function<User, ? extends UserRole>> customRolesByUsername = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Returns this so registrations can be chained. TreeMap is not synchronized, so registration
     * should finish before get is called concurrently.
     */
    public PostModifyingUserProvider<CTX> addCustomRoleByUsername(@NonNull String username, @NonNull Function<User, ? extends UserRole> roleFactory) {
        customRolesByUsername.put(username, roleFactory);
        return this;
    }

    @Override
    public Optional<? extends User> get(CTX ctx, String first, String second) {
        Optional<? extends User> user = delegate.get(ctx, first, second);
        user.ifPresent(u -> {
            // A user without a username skips the lookup, because a case-insensitive TreeMap
            // throws on a null key.
            Function<User, ? extends UserRole> roleFactory = u.getUsername() == null ? null : customRolesByUsername.get(u.getUsername());
            if (roleFactory != null) {
                UserRole role = roleFactory.apply(u);
                // A role is added only when the user has no role of the same class yet, so
                // repeated lookups do not duplicate it. The factory is still invoked on each call.
                if (!u.hasRole(role.getClass())) {
                    u.addUserRole(role);
                }
            }
        });
        return user;
    }
}
