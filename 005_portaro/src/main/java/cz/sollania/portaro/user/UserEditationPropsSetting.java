package cz.sollania.portaro.user;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Vlastnosti uzivatele, ktere smi editovat ten, kdo editaci provadi: knihovnik v danem oddeleni
 * pole pro editaci knihovnikem, jinak pole pro registraci (novy uzivatel) nebo pro editaci sebe.
 */
@RequiredArgsConstructor
public class UserEditationPropsSetting {

    @NonNull private final Provider<@NonNull List<String>> selfCreationFields;
    @NonNull private final Provider<@NonNull List<String>> selfEditationFields;
    @NonNull private final Provider<@NonNull List<String>> editableByEditorFields;

    /**
     * A new list each call: the user form adds the login props of an edited librarian to it.
     */
    public List<String> getFields(@NonNull User user, @NonNull UserAuthentication currentAuth, @NonNull Department department) {
        if (currentAuth.getActiveUser() instanceof User activeUser && activeUser.hasRoleOn(EditorAccount.class, department)) {
            return new ArrayList<>(editableByEditorFields.get());
        }
        if (!user.isEvided()) {
            return new ArrayList<>(selfCreationFields.get());
        }
        return new ArrayList<>(selfEditationFields.get());
    }
}
