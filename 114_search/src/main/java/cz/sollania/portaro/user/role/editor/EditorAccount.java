package cz.sollania.portaro.user.role.editor;

import cz.sollania.portaro.user.role.UserRole;

import lombok.Getter;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Editorske (knihovnicke) konto uzivatele.
 */
@Getter
@RequiredArgsConstructor
public class EditorAccount implements UserRole {

    @NonNull
    private final Integer userId;

    @NonNull
    private final EditLevel editLevel;

    private final boolean active;
}
