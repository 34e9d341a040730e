/*
 * Adds authority-specific restrictions to a conjunction built from map-backed search params. It
 * adds an Eq term on the CNA field when that param is present. For a global query with no chosen
 * field, it also adds a raw restriction produced by the context-dependent converter. The
 * conjunction is changed in place and the same instance is returned.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.contextual.ContextualFunction;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.RawRestriction;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.modifier.RestrictionModifier;

import java.beans.ConstructorProperties;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"authorityOnlyGlobalSearchQToRawQueryConverter"}))
public class AuthorityFieldsSearchParamsRestrictionModifier implements RestrictionModifier<MapBackedParams> {


  @NonNull
  private final ContextualFunction<@NonNull String, @NonNull Department, @NonNull String> authorityOnlyGlobalSearchQToRawQueryConverter;

  @Override
  public Conjunction<SearchField> modify(Conjunction<SearchField> authorityConjunction, MapBackedParams p, Department ctx) {

    authorityConjunction
        .addIfHas(p, RecordConstants.SearchParams.CNA, val -> new Term<>(RecordConstants.SearchFields.CNA, new Eq(val)));
    // A raw query is derived only when Q is set and FIELD is not; with FIELD set, Q contributes
    // nothing here. The converter receives the query text together with the department context
    // ctx.
    if (p.hasNotNull(CoreSearchParams.Q) && !p.hasNotNull(CoreSearchParams.FIELD)) {
      String rawQuery = authorityOnlyGlobalSearchQToRawQueryConverter.getOn(p.get(CoreSearchParams.Q), ctx);
      authorityConjunction.add(new RawRestriction(rawQuery));
    }

    return authorityConjunction;
  }
}
