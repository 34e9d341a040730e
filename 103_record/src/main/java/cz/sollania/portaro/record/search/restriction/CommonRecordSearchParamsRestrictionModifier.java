/*
 * Adds the record-level restrictions shared by record searches to a conjunction, reading them from
 * map-backed params. It first asserts that the subkind and root fond params were already expanded
 * into fonds. Status and record exclusions and the related-record term are added only when no
 * final raw query is set. Record ids, name, prefix, dynamic field_ params and record constraints
 * are added regardless. Each dynamic param becomes a term by loading a search field by the param's
 * id and choosing a matcher from the value's type.
 */
package cz.sollania.portaro.record.search.restriction;

import cz.sollania.portaro.commons.object.repo.ByIdLoadable;
import cz.sollania.portaro.commons.object.repo.IdAndIdsLoadable;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.detail.spec.RecordIdFieldTypeId;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.field.SearchField;
import cz.sollania.portaro.search.field.StaticSearchFields;
import cz.sollania.portaro.search.restriction.Conjunction;
import cz.sollania.portaro.search.restriction.Not;
import cz.sollania.portaro.search.restriction.Term;
import cz.sollania.portaro.search.restriction.matcher.Eq;
import cz.sollania.portaro.search.restriction.matcher.EqWords;
import cz.sollania.portaro.search.restriction.matcher.In;
import cz.sollania.portaro.search.restriction.matcher.Present;
import cz.sollania.portaro.search.restriction.matcher.SearchMatcher;
import cz.sollania.portaro.search.restriction.matcher.StartsWithWords;
import cz.sollania.portaro.search.restriction.modifier.RestrictionModifier;

import java.beans.ConstructorProperties;
import java.util.List;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.util.Assert;

@RequiredArgsConstructor(onConstructor_ = @ConstructorProperties({"fieldTypeSearchFieldLoader","recordConstraintsSearchRestrictionConstructor","richRecordLoader"}))
public class CommonRecordSearchParamsRestrictionModifier implements RestrictionModifier<MapBackedParams> {
  @NonNull
  private final ByIdLoadable<FieldTypeSearchField, @NonNull String> fieldTypeSearchFieldLoader;
  @NonNull
  private final RecordConstraintsSearchRestrictionConstructor recordConstraintsSearchRestrictionConstructor;
  @NonNull
  private final IdAndIdsLoadable<cz.sollania.portaro.record.Record, UUID> richRecordLoader;

  @Override
  public Conjunction<SearchField> modify(Conjunction<SearchField> conjunction, MapBackedParams p, Department ctx) {
    // Both params must be expanded into fond restrictions earlier in the chain; if either is still
    // set, Assert.state throws IllegalStateException and the search stops.
    Assert.state(!p.hasNotNull(CoreSearchParams.SUBKIND), () -> CoreSearchParams.SUBKIND + " parameter must be already expanded to fonds before conjunction modifier");
    Assert.state(!p.hasNotNull(RecordConstants.SearchParams.ROOT_FOND), () -> RecordConstants.SearchParams.ROOT_FOND + " parameter must be already expanded to fonds before conjunction modifier");

    if (!p.hasNotNull(CoreSearchParams.FINAL_RAW_QUERY)) {
      conjunction.addIf(p.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS),
          () -> new Not(new Term<>(RecordConstants.SearchFields.RECORD_STATUS, new In(p.get(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS)))));
      conjunction
          .addIfHas(p, RecordConstants.SearchParams.RECORD_RELATED_RECORD, val -> new Term<>(RecordConstants.SearchFields.RECORD_RELATED_RECORD, new Eq(val)));
      conjunction.addIf(p.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD),
          () -> new Not(new Term<>(RecordConstants.SearchFields.RECORD_ID, new In(p.get(RecordConstants.SearchParams.EXCLUDED_RECORD)))));
    }

    // Unlike the exclusions above, the record id filter is added even when FINAL_RAW_QUERY is set.
    conjunction
        .addIfHas(p, RecordConstants.SearchParams.RECORD, val -> new Term<>(RecordConstants.SearchFields.RECORD_ID, new In(val)));

    conjunction
        .addIfHas(p, CoreSearchParams.NAME, val -> new Term<>(StaticSearchFields.NAME, new EqWords(val)));
    // NAME and PREFIX both target the name field. If both are set, the conjunction holds two terms
    // on it: one matching whole words and one matching word starts.
    conjunction
        .addIfHas(p, RecordConstants.SearchParams.PREFIX, val -> new Term<>(StaticSearchFields.NAME, new StartsWithWords(val)));

    if (p.hasAnyPrefix("field_")) {
      buildFieldRestrictions(p, conjunction);
    }

    if (p.hasNotNull(RecordConstants.SearchParams.CONSTRAINTS_RECORD_FIELD_TYPE)) {
      RecordIdFieldTypeId constraintsRecordFieldType = p.get(RecordConstants.SearchParams.CONSTRAINTS_RECORD_FIELD_TYPE);
      // The record under edit is loaded by the id nested in the constraints field type param. The
      // constructor's restrictions for that record, field type and ctx are all added.
      cz.sollania.portaro.record.Record currentEditedRecord = richRecordLoader.getById(constraintsRecordFieldType.recordIdFondPair().id().id());
      conjunction.addAll(recordConstraintsSearchRestrictionConstructor.create(currentEditedRecord, constraintsRecordFieldType, ctx));
    }

    return conjunction;
  }

  private <PARAMS extends MapBackedParams> void buildFieldRestrictions(PARAMS p, Conjunction<SearchField> conjunction) {
    // Each field_ entry yields one term: the param's id selects the FieldTypeSearchField, and the
    // entry's value picks the matcher.
    List<MapBackedParams.Entry<Object>> dynamicSearchParams = p.getByPrefix("field_");
    for (MapBackedParams.Entry<Object> dynamicSearchParam : dynamicSearchParams) {
      FieldTypeSearchField searchField = fieldTypeSearchFieldLoader.getById(dynamicSearchParam.param().getId());
      SearchMatcher matcher = resolveDynamicParamMatcher(dynamicSearchParam);
      conjunction.addTerm(searchField, matcher);
    }
  }

  @NonNull
  private SearchMatcher resolveDynamicParamMatcher(MapBackedParams.Entry<Object> dynamicSearchParam) {
    // Matcher choice by example: null gives Present.absent(), "abc" gives EqWords("abc"), and any
    // other value, such as a number, gives Eq with that value.
    if (dynamicSearchParam.value() == null) {
      return Present.absent();
    }
    if (dynamicSearchParam.value() instanceof String stringValue) {
      return new EqWords(stringValue);
    }
    return new Eq(dynamicSearchParam.value());
  }
}
