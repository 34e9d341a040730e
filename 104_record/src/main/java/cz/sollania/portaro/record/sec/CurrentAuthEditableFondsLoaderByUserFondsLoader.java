/*
 * Adapts a per-user loader to the authentication-based contract. The active user must hold an
 * EditorAccount role on the department context, otherwise the result is empty; if they hold it,
 * the per-user loader alone decides.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.user.role.editor.EditorAccount;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class CurrentAuthEditableFondsLoaderByUserFondsLoader
        implements CurrentAuthEditableFondsLoader {

    @NonNull
    private final UserEditableFondsLoader editableUserFondsLoader;

    @Override
    public List<Fond> getAllByAuth(@NonNull UserAuthentication auth,
                                   @NonNull Department ctx) {

        // Only this role check is department-scoped, so an editor gets the same fonds in every
        // department where they hold the role.
        if (!auth.getActiveUser().hasRoleOn(EditorAccount.class, ctx)) {
            return List.of();
        }

        return editableUserFondsLoader.getAllByUser(auth.getActiveUser());
    }
}
