/*
 * Mutable librarian account of a user, holding the service privilege flag, an optional validation
 * code and group, the edit level and the active flag, with Lombok getters, setters and an
 * all-fields constructor.
 */
package cz.sollania.portaro.user.role.editor;

import cz.sollania.portaro.user.role.UserRole;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;

/**
 * Editorske (knihovnicke) konto uzivatele (radek tabulky def_uziv).
 */
@Getter
@Setter
@AllArgsConstructor
public class EditorAccount implements UserRole {

    @NonNull
    private Integer userId;

    @NonNull
    private Boolean withServicePrivileges;

    @Nullable
    private String validationCode;

    @Nullable
    private LibrarianGroup group;

    @NonNull
    private EditLevel editLevel;

    @NonNull
    private Boolean active;

    /**
     * Returns a primitive boolean by unboxing the field, which Lombok's null checks in the
     * constructor and setter keep set.
     */
    public boolean isActive() {
        return active;
    }
}
