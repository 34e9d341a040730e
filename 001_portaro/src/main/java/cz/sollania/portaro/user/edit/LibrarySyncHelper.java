package cz.sollania.portaro.user.edit;

import cz.sollania.portaro.auth.SideThreadAuthenticationIsolator;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.Library;

import java.util.Objects;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Creates and updates libraries (users of library type) taken over from other systems (by sigla).
 * They are saved under the system authentication, in a side thread.
 */
@RequiredArgsConstructor
public class LibrarySyncHelper {

    @NonNull private final UserEditationFactory userEditationFactory;
    @NonNull private final SideThreadAuthenticationIsolator authIsolator;

    public Library create(@NonNull String sigla, @NonNull String name, @NonNull Department ctx) {
        Library library = Library.createNew();
        library.setSigla(sigla);
        library.setName(name);
        return save(library, ctx);
    }

    /**
     * Only the name is taken over; a library whose name did not change is not saved.
     */
    public Library update(@NonNull Library library, @NonNull String name, @NonNull Department ctx) {
        if (Objects.equals(library.getName(), name)) {
            return library;
        }
        library.setName(name);
        return save(library, ctx);
    }

    private Library save(@NonNull Library library, @NonNull Department ctx) {
        return authIsolator.getAuthenticated(ctx, auth -> userEditationFactory.ofExistingUser(library, ctx, auth).save().user());
    }
}
