/*
 * Adapts a loader that finds users by a contextual identifier to the string-pair provider
 * interface. It looks the user up by the first string within the department context, and the
 * second string never affects the result.
 */
package cz.sollania.portaro.user.provider;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.StringPairUserProvider;
import cz.sollania.portaro.user.User;
import cz.sollania.portaro.user.UserByContextualIdentifierLoader;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Finds the user by the first string only; the second string is not checked.
 */
@RequiredArgsConstructor
public class FirstEntryOnlyDelegatingStringPairUserProvider implements StringPairUserProvider<Department> {

    @NonNull
    private final UserByContextualIdentifierLoader<? extends User> userByFirstEntryLoader;

    @Override
    public Optional<? extends User> get(Department ctx, String first, String second) {
        // A null or empty first string gives an empty result without calling the loader.
        if (first == null || first.isEmpty()) {
            return Optional.empty();
        }
        // The department context is passed on unchanged, so the loader decides how the identifier
        // is resolved within it.
        return userByFirstEntryLoader.getByCtxAndIdentifier(ctx, first);
    }
}
