package cz.sollania.portaro.user;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.user.role.editor.EditLevel;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.Objects;
import java.util.function.Predicate;

import lombok.NonNull;

/**
 * Podminky na uzivatele pro skladani pravidel (obchazeni kontrol, povolovani akci).
 */
public class UserFunctions {

    /**
     * Uroven editace uzivatele SU; knihovnik s touto (nebo lepsi) urovni smi vse.
     */
    public static final EditLevel SU_EDIT_LEVEL = EditLevel.fromValue(99);

    /**
     * Zda je uzivatel tentyz (podle id) jako uzivatel z provideru. Provider se vola az pri testu.
     */
    public static Predicate<@NonNull BasicUser> isUser(@NonNull Provider<? extends BasicUser> userProvider) {
        return user -> Objects.equals(user.getId(), userProvider.get().getId());
    }

    /**
     * Zda ma uzivatel aktivni editorske konto s urovni editace SU.
     */
    public static Predicate<@NonNull BasicUser> hasSuEditLevel(@NonNull UserByBasicUserLoader userLoader) {
        return basicUser -> basicUser.isEvided() && userLoader.getUser(basicUser).getEditorAccounts().stream()
                .filter(EditorAccount::isActive)
                .map(EditorAccount::getEditLevel)
                .filter(Objects::nonNull)
                .anyMatch(editLevel -> editLevel.isBetterThan(SU_EDIT_LEVEL));
    }
}
