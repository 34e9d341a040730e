/*
 * Restricts a document conjunction by fond and by department. The enabled document fonds are
 * narrowed by the kind, fond and fond-type params and added as an In term on the fond field. The
 * departments reachable from the context are then optionally intersected with the department
 * param. The status flags choose which department field that list is matched against. Nothing is
 * added when FINAL_RAW_QUERY is set.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.object.repo.Codebook;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.hierarchy.HierarchyLoadScope;
import cz.sollania.portaro.hierarchy.HierarchyLoader;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.record.fond.FondType;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.modifier.RestrictionModifier;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"departmentAccessor","enabledFondsProvider","fondLoader"}))
public class CommonDocumentParamsConjunctionModifier implements RestrictionModifier<MapBackedParams> {
  @NonNull
  private final HierarchyLoader<Department> departmentAccessor;
  @NonNull
  private final AllValuesProvider<Fond> enabledFondsProvider;
  @NonNull
  private final Codebook<Fond, Integer> fondLoader;

  @Override
  public Conjunction<SearchField> modify(Conjunction<SearchField> documentConjunction, MapBackedParams p, Department ctx) {

    // Mutable copy, since clear() may empty it below.
    List<Fond> documentFonds = new ArrayList<>(Fond.filterDocumentFonds(enabledFondsProvider.getAll()));

    if (!p.hasNotNull(CoreSearchParams.FINAL_RAW_QUERY)) {
      // KIND without "record" empties the list, which leaves an In term with no fonds.
      if (p.hasNotNull(CoreSearchParams.KIND) && !p.<List<String>>get(CoreSearchParams.KIND).contains("record")) {
        documentFonds.clear();
      }

      if (p.hasNotNull(RecordConstants.SearchParams.FOND)) {
        List<Fond> documentFondsFromFonds = Fond.filterDocumentFonds(p.get(RecordConstants.SearchParams.FOND));
        documentFonds = ListUtil.intersection(documentFonds, documentFondsFromFonds);
      }

      if (p.hasNotNull(RecordConstants.SearchParams.FOND_TYPE)) {
        FondType fondType = p.get(RecordConstants.SearchParams.FOND_TYPE);
        // All fonds from fondLoader, not only the enabled ones, are tested against the fond type
        // and reduced to document fonds. The intersection still limits the result to enabled
        // fonds.
        List<Fond> documentFondsFromFonds = Fond.filterDocumentFonds(ListUtil.filter(fondLoader.getAll(), fondType::matches));
        documentFonds = ListUtil.intersection(documentFonds, documentFondsFromFonds);
      }

      documentConjunction.add(new Term<>(RecordConstants.SearchFields.FOND, new In(documentFonds)));

      // Starts from every department the loader returns for ctx with scope ALL; a DEPARTMENT param
      // can only narrow this list, never extend it.
      List<Department> departments = departmentAccessor.getAllByScope(ctx, HierarchyLoadScope.ALL);
      if (p.hasNotNull(CoreSearchParams.DEPARTMENT)) {
        departments = ListUtil.intersection(departments, p.get(CoreSearchParams.DEPARTMENT));
      }

      // The four flags are read without hasNotNull checks and unboxed into primitives, so the
      // params must already hold a value for each.
      boolean shouldIncludeActive = p.get(CoreSearchParams.INCLUDE_ACTIVE);
      boolean shouldIncludeDrafts = p.get(CoreSearchParams.INCLUDE_DRAFT);
      boolean shouldIncludeExcluded = p.get(RecordConstants.SearchParams.INCLUDE_EXCLUDED);
      boolean shouldIncludeDeleted = p.get(CoreSearchParams.INCLUDE_DELETED);

      // drafts only -> draft departments; excluded or drafts -> unrestricted; otherwise regular departments
      if (shouldIncludeDrafts && !shouldIncludeActive && !shouldIncludeExcluded && !shouldIncludeDeleted) {
        documentConjunction.add(new Term<>(StaticSearchFields.DRAFT_DEPARTMENT, new In(departments)));
      } else if (shouldIncludeExcluded || shouldIncludeDrafts) {
        // Excluded records, or drafts combined with any other status, use the unrestricted
        // department field. INCLUDE_DELETED or INCLUDE_ACTIVE alone falls to the regular
        // department field.
        documentConjunction.add(new Term<>(StaticSearchFields.UNRESTRICTED_DEPARTMENT, new In(departments)));
      } else {
        documentConjunction.add(new Term<>(StaticSearchFields.DEPARTMENT, new In(departments)));
      }

    }
    return documentConjunction;
  }
}
