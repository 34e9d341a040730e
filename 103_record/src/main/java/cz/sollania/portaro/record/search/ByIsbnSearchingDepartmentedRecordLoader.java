/*
 * Looks up records by ISBN within a department hierarchy. Depending on throwIfInvalid, a bad ISBN
 * either goes to the ISBN checker's throwing method or gives an empty list. A valid ISBN builds a
 * parameter consumer that sets the ISBN, then the departments resolved from the context department
 * and scope, then the caller's own settings, and fetches all matches.
 */
package cz.sollania.portaro.record.search;

import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.Record;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.isbn.IsbnChecker;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.ItemCustomizableContextualSearchFunction;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.ParameterizedSearchLoader;
import cz.sollania.portaro.search.RangePaging;

import java.util.List;
import java.util.function.Consumer;

import lombok.AllArgsConstructor;
import lombok.NonNull;

/**
 * Simple record loader that allows specifying search query (isbn) and department hierarchy to be queried
 */
@AllArgsConstructor
public class ByIsbnSearchingDepartmentedRecordLoader
    implements ItemCustomizableContextualSearchFunction<String, Department, List<Record>> {

  @NonNull
  private final ParameterizedSearchLoader<MapBackedParams, Record> detailedRecordSearchLoader;
  @NonNull
  private final HierarchyLoader<Department> contextHierarchyLoader;
  @NonNull
  private final HierarchyLoadScope mode;
  private final boolean throwIfInvalid;

  @Override
  public List<Record> getOn(
      @NonNull final String isbn,
      final Consumer<MapBackedParams> customParams,
      final Department ctx
  ) {
    // With throwIfInvalid false, the validity check below still runs, and an invalid ISBN returns
    // an empty list without any search.
    if (throwIfInvalid) {
      IsbnChecker.throwIfInvalid(isbn);
    }
    if (!IsbnChecker.isValidIsbn(isbn)) {
      return List.of();
    }

    final Consumer<MapBackedParams> params = searchParams -> {
      searchParams.set(RecordConstants.SearchParams.ISBN, isbn);
      searchParams.set(CoreSearchParams.DEPARTMENT, contextHierarchyLoader.getAllByScope(ctx, mode));
      // Applied after the fixed parameters, so the caller's consumer can override the ISBN or the
      // department list.
      customParams.accept(searchParams);
    };
    return detailedRecordSearchLoader.getContent(RangePaging.forAll(), params);
  }
}
