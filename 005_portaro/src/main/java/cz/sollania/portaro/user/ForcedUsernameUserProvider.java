package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;

import java.util.Optional;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * For the forced username returns the user of the given provider (e.g. the superuser "su"),
 * for any other identifier asks the delegate loader.
 */
@RequiredArgsConstructor
public class ForcedUsernameUserProvider implements UserByContextualIdentifierLoader<User> {

    @NonNull
    private final String forcedUsername;
    @NonNull
    private final Provider<User> forcedUserProvider;
    @NonNull
    private final UserByContextualIdentifierLoader<User> delegate;

    @Override
    public Optional<? extends User> getByCtxAndIdentifier(@NonNull Department ctx, @NonNull String identifier) {
        if (forcedUsername.equals(identifier)) {
            return Optional.ofNullable(forcedUserProvider.get());
        }
        return delegate.getByCtxAndIdentifier(ctx, identifier);
    }
}
