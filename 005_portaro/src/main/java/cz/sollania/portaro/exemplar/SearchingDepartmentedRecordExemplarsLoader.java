/*
 * Returns the record's exemplars held by the departments that the fixed scope gives around the
 * context department. It fetches all matches in one unpaged call. customParams lets the caller add
 * further search parameters.
 */
package cz.sollania.portaro.exemplar;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Exemplars of the record in the departments of the given scope around the context department.
 */
@RequiredArgsConstructor
public class SearchingDepartmentedRecordExemplarsLoader implements ItemCustomizableContextualSearchFunction<Record, Department, List<Exemplar>> {

    /**
     * Search loader that receives the record and department parameters built in getOn.
     */
    @NonNull private final ParameterizedSearchLoader<MapBackedParams, Exemplar> exemplarSearchLoader;
    @NonNull private final HierarchyLoader<Department> contextHierarchyLoader;
    /**
     * Fixed for each loader instance; different scopes need different instances.
     */
    @NonNull private final HierarchyLoadScope scope;

    @Override
    public List<Exemplar> getOn(@NonNull Record record, Consumer<MapBackedParams> customParams, Department ctx) {
        // RangePaging.forAll means no paging, so every matching exemplar is returned.
        return exemplarSearchLoader.getContent(RangePaging.forAll(), params -> {
            params.set(RecordConstants.SearchParams.RECORD, List.of(record.getId()));
            params.set(CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, scope));
            // Applied last, so the caller's parameters can also overwrite the record or department
            // set above.
            customParams.accept(params);
        });
    }
}
