/*
 * A library is an institution built with InstitutionType.COMPANY that also holds an optional
 * sigla, settable after construction. createNew gives an unsaved one with an empty name.
 */
package cz.sollania.portaro.user;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Instituce - knihovna (radek tabulky knihovny se siglou).
 */
@Getter
@Setter
public class Library extends Institution {

    @Nullable private String sigla;

    public Library(@NonNull Integer id, @NonNull String name) {
        super(id, name, InstitutionType.COMPANY);
    }

    public static Library createNew() {
        return new Library(NEW_USER_ID, "");
    }
}
