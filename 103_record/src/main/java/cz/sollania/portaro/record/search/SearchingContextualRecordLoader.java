/*
 * Loads all items matching caller-supplied parameters across the departments resolved from the
 * context department and the configured hierarchy scope. getOn builds a parameter consumer from
 * fixed defaults, then the department list, then the caller's own settings. It fetches every match
 * with RangePaging.forAll().
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.ContextualSearchFunction;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Simple record loader that queries all departments within the hierarchy scope of the context department
 *
 * @param <RESULT_ITEM> Loaded item type
 */
@AllArgsConstructor
public class SearchingContextualRecordLoader<RESULT_ITEM>
    implements ContextualSearchFunction<Department, List<RESULT_ITEM>> {

  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, RESULT_ITEM> detailedRecordSearchLoader;
  @NonNull
  private final HierarchyLoader<Department> contextHierarchyLoader;
  @NonNull
  private final HierarchyLoadScope mode;

  @Override
  public List<RESULT_ITEM> getOn(final Consumer<MapBackedParams> customParams, final Department ctx) {
    final Consumer<MapBackedParams> params = searchParams -> {
      // Turns off right-hand extension, facets, drafts, deleted and excluded records. These are
      // set first, so customParams can turn any of them back on.
      searchParams.set(CoreSearchParams.RIGHT_HAND_EXTENSION, false);
      searchParams.set(CoreSearchParams.FACETS_ENABLED, false);
      searchParams.set(CoreSearchParams.INCLUDE_DRAFT, false);
      searchParams.set(CoreSearchParams.INCLUDE_DELETED, false);
      searchParams.set(RecordConstants.SearchParams.INCLUDE_EXCLUDED, false);

      // The hierarchy lookup runs each time the loader applies this consumer, not when getOn
      // builds it.
      searchParams.set(CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, mode));
      customParams.accept(searchParams);
    };
    return detailedRecordSearchLoader.getContent(RangePaging.forAll(), params);
  }
}
