/*
 * Counts a record's exemplars across the departments that the hierarchy loader returns for the
 * context department and a fixed scope. The predicate is asked first, and when it refuses, 0 is
 * returned without any search. Otherwise the search params receive the record id and the
 * department list, the caller's customizer runs, and the search loader's total element count is
 * returned.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Count of the record's exemplars in the departments of the given scope around the context
 * department; 0 without a search when the record can't have exemplars there.
 */
@RequiredArgsConstructor
public class DepartmentedRecordExemplarsCountResolver implements ItemCustomizableContextualSearchFunction<Record, Department, Integer> {

    /**
     * Decides whether a search is worth running for the record in the context department.
     */
    @NonNull private final ContextualFunction<Record, Department, Boolean> recordCanHaveExemplarsPredicate;
    @NonNull private final PageSearchLoader<MapBackedParams, Integer, RangePaging> exemplarIdSearchLoader;
    /**
     * Expands the context department into the department list that is searched.
     */
    @NonNull private final HierarchyLoader<Department> contextHierarchyLoader;
    /**
     * Fixed per instance, so every call expands the context department the same way.
     */
    @NonNull private final HierarchyLoadScope scope;

    @Override
    public Integer getOn(@NonNull Record record, Consumer<MapBackedParams> customParams, Department ctx) {
        // The predicate sees only the context department, not each department in the scope.
        if (!recordCanHaveExemplarsPredicate.getOn(record, ctx)) {
            return 0;
        }
        MapBackedParams params = MapBackedParams.createEmpty();
        params.set(RecordConstants.SearchParams.RECORD, List.of(record.getId()));
        params.set(CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, scope));
        // The customizer runs after the defaults and can overwrite RECORD or DEPARTMENT, as
        // DepartmentedRecordExemplarsDeleter does for DEPARTMENT through its own loader of this
        // interface.
        customParams.accept(params);
        // Only the total count is returned, not the exemplar ids.
        return exemplarIdSearchLoader.getTotalElements(params);
    }
}
