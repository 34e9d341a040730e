/*
 * Decides which fonds the current user may edit in a department context. It loads the context's
 * department family from the hierarchy loader and asks the contextual provider which departments
 * the user can edit in that context. Only when the two lists share a department does it delegate
 * to the user fonds loader with the active user; otherwise the user gets no editable fonds.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

@AllArgsConstructor
public class EditorPermissionsConditionalCurrentAuthEditableFondsLoader implements CurrentAuthFondsLoader {

    private final @NonNull HierarchyLoader<Department> contextHierarchyLoader;
    private final @NonNull AuthenticatedContextualProvider<Department, @NonNull List<Department>> editableDepartmentsAuthenticatedContextualProvider;
    private final @NonNull UserFondsLoader editableEditorFondsLoader;


    /**
     * Pokud je uživatel editorem v rámci kontextu, načti editovatelné fondy, jinak nebudou editovatelné žádné.
     */
    @Override
    public List<Fond> getAllByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx) {

        if (isEditorOnCtx(auth, ctx))
            return editableEditorFondsLoader.getAllByUser(auth.getActiveUser());

        // Returns an immutable empty list, so callers must not try to add to it.
        return List.of();
    }

    private boolean isEditorOnCtx(@NonNull UserAuthentication auth, @NonNull Department ctx) {

        // FAMILY scope is used so that editor rights on related departments of the context also
        // count; the hierarchy loader decides which departments that includes.
        List<Department> ctxFamily = contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.FAMILY);
        var editableDepartments = editableDepartmentsAuthenticatedContextualProvider.getOn(auth, ctx);

        return ListUtil.hasIntersection(editableDepartments, ctxFamily);
    }

}
