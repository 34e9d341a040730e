/*
 * Counts records matching caller-supplied parameters across the departments resolved from the
 * context department's hierarchy scope. It uses the same defaults and the same override order as
 * the record loader. Instead of fetching items, it asks the non-detailed search loader for its
 * total element count.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.ContextualSearchFunction;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;

import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Counts records in all departments within the hierarchy scope of the context department
 */
@AllArgsConstructor
public class SearchingContextualRecordsCountLoader
    implements ContextualSearchFunction<Department, Integer> {

  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, Record> nonDetailedRecordSearchLoader;
  @NonNull
  private final HierarchyLoader<Department> contextHierarchyLoader;
  @NonNull
  private final HierarchyLoadScope mode;

  @Override
  public Integer getOn(final Consumer<MapBackedParams> customParams, final Department ctx) {
    final Consumer<MapBackedParams> params = searchParams -> {
      // Drafts, deleted and excluded records are left out of the count, and facets and right-hand
      // extension are off. customParams runs last and can change any of these.
      searchParams.set(CoreSearchParams.RIGHT_HAND_EXTENSION, false);
      searchParams.set(CoreSearchParams.FACETS_ENABLED, false);
      searchParams.set(CoreSearchParams.INCLUDE_DRAFT, false);
      searchParams.set(CoreSearchParams.INCLUDE_DELETED, false);
      searchParams.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);

      searchParams.set(CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, mode));
      customParams.accept(searchParams);
    };
    // Only the total is requested, so no paging is passed.
    return nonDetailedRecordSearchLoader.getTotalElements(params);
  }
}
