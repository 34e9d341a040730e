/*
 * Decides which departments' loans are shown for a user in a context department. When the
 * contextual setting is off, or the user edits no department, the visible-departments loader
 * decides. Otherwise the result is the user's editable departments that lie in the context
 * department's subtree.
 */
package cz.sollania.portaro.loan;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.auth.department.CurrentAuthDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;

import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Oddeleni, jejichz vypujcky se zobrazuji. Se zapnutym nastavenim jen editovatelna oddeleni v podstromu
 * kontextoveho oddeleni, jinak oddeleni viditelna z kontextu. Uzivatel, ktery zadne oddeleni needituje
 * (ctenar), vidi i se zapnutym nastavenim oddeleni viditelna z kontextu.
 */
@RequiredArgsConstructor
public class LoanAuthContextualDepartmentsLoader implements AuthContextualDepartmentsLoader {

    @NonNull private final CurrentAuthDepartmentsLoader currentAuthEditableDepartmentsLoader;
    @NonNull private final HierarchyLoader<Department> departmentAccessor;
    @NonNull private final ContextualProvider<Department, @NonNull Boolean> editableSubdepartmentsOnlyProvider;
    @NonNull private final AuthContextualDepartmentsLoader visibleDepartmentsLoader;

    @Override
    public List<Department> getAll(UserAuthentication currentAuth, Department ctx) {
        // The setting is read for the given context department, so it can differ between
        // departments.
        if (!editableSubdepartmentsOnlyProvider.getOn(ctx)) {
            return visibleDepartmentsLoader.getAll(currentAuth, ctx);
        }
        List<Department> editableSubtrees = currentAuthEditableDepartmentsLoader.getSubtreesByAuth(currentAuth);
        // Without this fallback, a reader who edits nothing would get an empty list and see no
        // loans.
        if (editableSubtrees.isEmpty()) {
            return visibleDepartmentsLoader.getAll(currentAuth, ctx);
        }
        List<Department> ctxSubtree = departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.SUBTREE);
        // The order follows the editable subtrees. For example, editable [A, A1, B] and context
        // subtree [A, A1, A2] give [A, A1], and a department repeated in several editable subtrees
        // appears once.
        return editableSubtrees.stream()
                .filter(ctxSubtree::contains)
                .distinct()
                .toList();
    }
}
