/*
 * getAll first gathers the allowed root ids, which are the ids the setting lists for the context
 * plus the context's own id. It then keeps each candidate department whose parents chain holds one
 * of those ids. Candidates come from editableDepartmentsProvider. The short factory makes every
 * department in getAllByScope(ctx, ALL) a candidate and ignores the authentication. Both the
 * setting and the hierarchy are queried on every getAll call.
 */
package cz.sollania.portaro.contextual;

import cz.sollania.portaro.auth.UserAuthentication;
import cz.sollania.portaro.auth.context.AuthenticatedContextualProvider;
import cz.sollania.portaro.auth.department.AuthContextualDepartmentsLoader;
import cz.sollania.portaro.commons.contextual.ContextualProvider;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.setting.SettingKey;
import cz.sollania.portaro.setting.SettingLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Departments visible from a context department: those (of the user's editable departments, when given) that lie in the
 * subtree of the context department or of one of the departments (ids) that a setting lists for the context.
 */
@RequiredArgsConstructor
public class ContextualVisibleDepartmentsLoader implements AuthContextualDepartmentsLoader {

    @NonNull private final HierarchyLoader<Department> hierarchyLoader;
    /**
     * Per-department setting, queried with getOn(ctx) on each getAll call. The list is declared
     * non-null.
     */
    @NonNull private final ContextualProvider<Department, @NonNull List<Integer>> visibleContextIdsProvider;
    @NonNull private final AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsProvider;

    public static ContextualVisibleDepartmentsLoader ofSettingsKey(@NonNull HierarchyLoader<Department> hierarchyLoader,
                                                                   @NonNull SettingLoader settingLoader,
                                                                   @NonNull SettingKey<@NonNull List<Integer>> visibleContextIdsKey) {
        // Without an editable-departments provider, every department that the hierarchy loads for
        // the context with scope ALL is a candidate, whoever the user is.
        return ofSettingsKey(hierarchyLoader, settingLoader, visibleContextIdsKey, (auth, ctx) -> hierarchyLoader.getAllByScope(ctx, HierarchyLoadScope.ALL));
    }

    public static ContextualVisibleDepartmentsLoader ofSettingsKey(@NonNull HierarchyLoader<Department> hierarchyLoader,
                                                                   @NonNull SettingLoader settingLoader,
                                                                   @NonNull SettingKey<@NonNull List<Integer>> visibleContextIdsKey,
                                                                   @NonNull AuthenticatedContextualProvider<Department, List<Department>> editableDepartmentsProvider) {
        // The setting key becomes a departmented provider, so it is resolved for whichever context
        // getAll receives.
        return new ContextualVisibleDepartmentsLoader(hierarchyLoader, settingLoader.getDepartmentedProvider(visibleContextIdsKey), editableDepartmentsProvider);
    }

    @Override
    public List<Department> getAll(UserAuthentication currentAuth, Department ctx) {
        // Copied into a HashSet so that adding the context id never touches the provider's list.
        // Duplicate ids collapse, and each lookup below is a hash lookup.
        Set<Integer> contextIds = new HashSet<>(visibleContextIdsProvider.getOn(ctx));
        // The context id is always added, so departments under the context stay visible even when
        // the setting lists nothing.
        contextIds.add(ctx.getId());
        // Example: the setting lists [7] and ctx has id 3. A candidate whose PARENTS_CHAIN load
        // contains 7 or 3 is kept, and one whose chain holds neither is dropped. Each candidate
        // costs one hierarchy query. Candidate order is kept.
        return editableDepartmentsProvider.getOn(currentAuth, ctx).stream()
                .filter(department -> hierarchyLoader.getAllByScope(department, HierarchyLoadScope.PARENTS_CHAIN).stream()
                        .anyMatch(ancestorOrSelf -> contextIds.contains(ancestorOrSelf.getId())))
                .toList();
    }
}
