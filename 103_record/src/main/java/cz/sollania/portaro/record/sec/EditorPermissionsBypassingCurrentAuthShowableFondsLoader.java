/*
 * Builds the fonds an authentication may see in a department. The department's common showable
 * fonds are always included, as are the fonds the authentication may edit. If the authentication
 * can edit any department in the context's family, the active user's showable editor fonds are
 * merged in too. Results are combined with ListUtil.union.
 */
package cz.sollania.portaro.record.sec;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.fond.Fond;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Loads the common showable fonds of the context department together with the fonds editable by the current authentication.
 * Users who are editors on the context department family additionally get their showable editor fonds.
 */
@AllArgsConstructor
public class EditorPermissionsBypassingCurrentAuthShowableFondsLoader implements CurrentAuthFondsLoader {

    /**
     * Supplies the editable fonds, which are always part of the showable result.
     */
    @NonNull
    private final CurrentAuthFondsLoader currentAuthEditableFondsLoader;
    /**
     * Used only to expand the context into its family for the editor check.
     */
    @NonNull
    private final HierarchyLoader<Department> contextHierarchyLoader;
    @NonNull
    private final AuthenticatedContextualProvider<Department, @NonNull List<Department>> editableDepartmentsAuthenticatedContextualProvider;
    /**
     * Queried by active user, not by authentication, and only when the editor check passes.
     */
    @NonNull
    private final UserFondsLoader showableEditorFondsLoader;
    @NonNull
    private final ContextualProvider<Department, @NonNull List<Fond>> showableFondsDepartmentedProvider;

    @Override
    public List<Fond> getAllByAuth(@NonNull UserAuthentication auth, @NonNull Department ctx) {
        // Both base lists are loaded before the editor check, so they are fetched even for
        // non-editors.
        List<Fond> commonShowableFonds = this.showableFondsDepartmentedProvider.getOn(ctx);
        List<Fond> editableFonds = this.currentAuthEditableFondsLoader.getAllByAuth(auth, ctx);

        // Editor status decides whether the third source is consulted at all.
        if (this.isEditorOnCtx(auth, ctx)) {
            List<Fond> editorShowableFonds = this.showableEditorFondsLoader.getAllByUser(auth.getActiveUser());
            // The union includes the user's editor fonds alongside the common and editable ones.
            return ListUtil.union(commonShowableFonds, editorShowableFonds, editableFonds);
        } else {
            return ListUtil.union(commonShowableFonds, editableFonds);
        }
    }

    private boolean isEditorOnCtx(@NonNull UserAuthentication auth, @NonNull Department ctx) {
        // FAMILY scope means a user who edits any related department counts as an editor here, not
        // only one who edits ctx itself.
        List<Department> ctxFamily = this.contextHierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.FAMILY);

        List<Department> editableDepartments = this.editableDepartmentsAuthenticatedContextualProvider.getOn(auth, ctx);

        // A single shared department between the two lists is enough to grant editor status.
        return ListUtil.hasIntersection(editableDepartments, ctxFamily);
    }
}
