package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.commons.object.repo.ByIdAndByIdOptLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.BasicUser;
import cz.sollania.portaro.user.User;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * The library with the given sigla; when there is none yet, a new library named by the sigla is
 * created.
 */
@RequiredArgsConstructor
public class NewLibraryCreatingContextualLibraryBySiglaLoader implements ContextualFunction<String, Department, BasicUser> {

    @NonNull private final ByIdAndByIdOptLoadable<User, String> userBySiglaLoader;
    @NonNull private final LibrarySyncHelper librarySyncHelper;

    @Override
    public BasicUser getOn(@NonNull String sigla, @NonNull Department ctx) {
        return userBySiglaLoader.findById(sigla)
                .<BasicUser>map(user -> user)
                .orElseGet(() -> librarySyncHelper.create(sigla, sigla, ctx));
    }
}
