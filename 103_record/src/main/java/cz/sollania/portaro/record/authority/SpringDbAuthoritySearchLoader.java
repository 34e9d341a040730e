/*
 * Searches record ids by building a distinct SELECT over the record table, adding a join or
 * condition for each search parameter present in the map. Fond, related-record fond, draft and
 * deleted filters become conditions or joins. The prefix, diacritical prefix and ICO parameters
 * each join a separately aliased record_key row that must match. fillQuery returns false instead
 * of finishing the query when a present value is an empty list, a blank string or longer than its
 * limit. Results are ordered by record.sorting_key ascending.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.db.QueryUtils;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordKeyType;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.TC;

public class SpringDbAuthoritySearchLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

  public SpringDbAuthoritySearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
    // The superclass receives the table "record", the column "id", and a mapper that reads the
    // "id" column as a UUID.
    super(jdbcTemplate, queryFactory, "record", "id", new SelectedColumnRowMapper<UUID>(UUID.class, "id"));
    setDistinct(true);
  }

  @Override
  protected void select(@NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
    // Distinct is needed because the key joins can match one record through both primary and
    // alternative names (the count is distinct too); sorting_key is selected so it can be ordered on.
    sq.selectDistinct(QueryUtils.TC("record", "id"), TC("record", "sorting_key"));
  }

  @Override
  protected boolean fillQuery(boolean forCount, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
    sq.from("record");

    // A present but empty fond list returns false, so no IN condition with zero values is built.
    if (p.hasNotNull(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND)) {
      if (!p.hasLength(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND)) return false;
      // Joins kat1_7 links whose target is the found record, then a second record row aliased
      // related_record as the link source, limited to the given fonds. Only records linked from a
      // record in one of those fonds remain. A record linked from several such records produces
      // several rows.
      sq.joins().add("kat1_7", QueryUtils.COLSEQ(QueryUtils.TC("record", "id"), QueryUtils.TC("kat1_7", "target_record_id")))
              .add(QueryUtils.AS("record", "related_record"), new Brackets(sq).
                      eqRaw(QueryUtils.TC("kat1_7", "source_record_id"), QueryUtils.TC("related_record", "id")).
                      and().in(QueryUtils.TC("related_record", "fk_fond"), ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND))).toString()
              );
    }

    // Unless INCLUDE_DRAFT is given as true, only records with an activation event are kept.
    // INCLUDE_DELETED below works the same way for the deletion event.
    if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DRAFT)) {
      sq.where().and().isNotNull(TC("record", "activation_event_id"));
    }

    if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DELETED)) {
      sq.where().and().isNull(QueryUtils.withoutIndexString(TC("record", "deletion_event_id")));
    }

    if (p.hasNotNull(RecordConstants.SearchParams.FOND)) {
      if (!p.hasLength(RecordConstants.SearchParams.FOND)) return false;
      sq.where().and().in(TC("record", "fk_fond"), ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.FOND)));
    }

    if (p.hasNotNull(RecordConstants.SearchParams.PREFIX)) {
      // A prefix longer than 100 characters returns false.
      if (((String) p.get(RecordConstants.SearchParams.PREFIX)).length() > 100) return false;
      final String alias = "prefix";
      // The input is flattened by StringUtil.flatString and uppercased before it is compared with
      // the FLAT_PRIMARY_NAME and FLAT_ALTERNATIVE_NAME keys.
      final String flatPrefix = StringUtil.flatString((String) p.get(RecordConstants.SearchParams.PREFIX)).toUpperCase();

      final Brackets brackets = new Brackets(sq).
              eqRaw(QueryUtils.TC("record", "id"), QueryUtils.TC(alias, "record_id"));
      // The nested brackets keep the OR between the two key types inside one group. The join reads
      // as id equality AND (primary match OR alternative match), so the OR cannot bypass the
      // record id equality.
      final Brackets join = brackets.and().brackets();
      join.eq(QueryUtils.TC(alias, "name"), RecordKeyType.FLAT_PRIMARY_NAME.getId()).
              and().like(QueryUtils.TC(alias, "val"), flatPrefix, false, true, 100).
              or().
              eq(QueryUtils.TC(alias, "name"), RecordKeyType.FLAT_ALTERNATIVE_NAME.getId()).
              and().like(QueryUtils.TC(alias, "val"), flatPrefix, false, true, 100);

      // Because the join needs a matching key row, it works as a filter. A record whose primary
      // and alternative names both match yields two rows.
      sq.joins().add(QueryUtils.AS("record_key", alias), brackets.toString());
    }

    if (p.hasNotNull(RecordConstants.SearchParams.DIACRITICAL_PREFIX)) {
      if (((String) p.get(RecordConstants.SearchParams.DIACRITICAL_PREFIX)).length() > 100) return false;

      final String alias = "diaPrefix";
      // Unlike PREFIX, this value is not flattened, only uppercased. It is compared with
      // upper(val) of the ORIG_PRIMARY_NAME and ORIG_ALTERNATIVE_NAME keys.
      final String prefix = ((String) p.get(RecordConstants.SearchParams.DIACRITICAL_PREFIX)).toUpperCase();

      final Brackets brackets = new Brackets(sq).
              eqRaw(QueryUtils.TC("record", "id"), QueryUtils.TC(alias, "record_id"));
      final Brackets join = brackets.and().brackets();
      join.eq(QueryUtils.TC(alias, "name"), RecordKeyType.ORIG_PRIMARY_NAME.getId()).
              and().like(QueryUtils.upper(QueryUtils.TC(alias, "val")), prefix, false, true, 100).
              or().
              eq(QueryUtils.TC(alias, "name"), RecordKeyType.ORIG_ALTERNATIVE_NAME.getId()).
              and().like(QueryUtils.upper(QueryUtils.TC(alias, "val")), prefix, false, true, 100);

      sq.joins().add(QueryUtils.AS("record_key", alias), brackets.toString());
    }

    if (p.hasNotNull(RecordConstants.SearchParams.ICO)) {
      // A blank ICO returns false. Otherwise the value is passed to like exactly as given, with no
      // case change, against the single CNA_OR_ICO key type, and 250 is passed where the prefix
      // conditions pass 100.
      if (((String) p.get(RecordConstants.SearchParams.ICO)).isBlank()) return false;

      final String alias = "ico";

      sq.joins().add(QueryUtils.AS("record_key", alias),
              new Brackets(sq).
                      eqRaw(QueryUtils.TC("record", "id"), QueryUtils.TC(alias, "record_id")).and().
                      eq(QueryUtils.TC(alias, "name"), RecordKeyType.CNA_OR_ICO.getId()).
                      and().like(QueryUtils.TC(alias, "val"), (String) p.get(RecordConstants.SearchParams.ICO), false, true, 250).toString()
      );
    }

    // With no parameters set, the query still succeeds and returns every record that passes the
    // activation and deletion filters.
    return true;
  }

  @Override
  protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
    return Sorting.ofAsc(QueryUtils.TC("record", "sorting_key"));
  }
}
