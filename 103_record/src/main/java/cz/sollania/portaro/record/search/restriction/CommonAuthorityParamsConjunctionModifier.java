/*
 * Restricts an authority conjunction to allowed fonds and record statuses. Starting from the
 * enabled authority fonds, it narrows the list by the kind and fond params. It then adds an In
 * term on the fond field and, unless explicitly included, exclusions of draft and deleted
 * statuses. When FINAL_RAW_QUERY is set nothing is added and the conjunction is returned
 * unchanged.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.record.fond.Fond;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.modifier.RestrictionModifier;

import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = {@ConstructorProperties({"enabledFondsProvider"})})
public class CommonAuthorityParamsConjunctionModifier implements RestrictionModifier<MapBackedParams> {
  @NonNull
  private final AllValuesProvider<Fond> enabledFondsProvider;

  @Override
  public Conjunction<SearchField> modify(Conjunction<SearchField> authorityConjunction, MapBackedParams p, Department ctx) {
    // Copied into a mutable list because clear() may run on it below.
    List<Fond> authorityFonds = new ArrayList<>(Fond.filterAuthorityFonds(enabledFondsProvider.getAll()));

    if (!p.hasNotNull(CoreSearchParams.FINAL_RAW_QUERY)) {
      // If KIND is given and lacks "record", the list is emptied, yet the fond term is still
      // added, with no fonds in it.
      if (p.hasNotNull(CoreSearchParams.KIND) && !p.<List<String>>get(CoreSearchParams.KIND).contains("record")) {
        authorityFonds.clear();
      }

      if (p.hasNotNull(RecordConstants.SearchParams.FOND)) {
        // Fonds from the param that pass filterAuthorityFonds are intersected with the enabled
        // list, so a requested fond that is not enabled is dropped.
        List<Fond> authorityFondsFromFonds = Fond.filterAuthorityFonds(p.get(RecordConstants.SearchParams.FOND));
        authorityFonds = ListUtil.intersection(authorityFonds, authorityFondsFromFonds);
      }

      authorityConjunction.add(new Term<>(RecordConstants.SearchFields.FOND, new In(authorityFonds)));
      // A missing INCLUDE_DRAFT counts as false, so drafts are excluded by default; deleted
      // records get the same default below.
      authorityConjunction.addIf(!p.hasNotNull(CoreSearchParams.INCLUDE_DRAFT) || !p.<Boolean>get(CoreSearchParams.INCLUDE_DRAFT),
          () -> new Not(new Term<>(RecordConstants.SearchFields.RECORD_STATUS, new Eq(RecordStatus.DRAFT))));

      authorityConjunction.addIf(!p.hasNotNull(CoreSearchParams.INCLUDE_DELETED) || !p.<Boolean>get(CoreSearchParams.INCLUDE_DELETED),
          () -> new Not(new Term<>(RecordConstants.SearchFields.RECORD_STATUS, new Eq(RecordStatus.DELETED))));
    }

    return authorityConjunction;
  }
}
