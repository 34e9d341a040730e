/*
 * Searches authority records in the database by filling a SelectQuery for the base search loader.
 * fillQuery joins record to kataut_4 and adds optional joins and conditions from the parameters.
 * select and selectCount then choose the columns, a distinct column list for pages or a distinct
 * id count for totals, and each result row is mapped by the injected row mapper. fillQuery returns
 * false when a present parameter is unusable, and it adds ordering only for non-count queries.
 */
package cz.sollania.portaro.record.authority;

import cz.sollania.portaro.commons.database.QueryUtils;
import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.StringUtil;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.record.RecordKeyType;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;

import lombok.NonNull;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.TC;

public class SpringDbAuthoritySearchLoader extends AbstractSpringDbSearchLoader<MapBackedParams, RichAuthority> {

    /**
     * Turns each result row, including the kinded_* aliases from select, into a RichAuthority.
     */
    @NonNull
    private final RowMapper<RichAuthority> authorityRowMapper;

    public SpringDbAuthoritySearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate,
                                         @NonNull QueryFactory queryFactory,
                                         @NonNull RowMapper<RichAuthority> authorityRowMapper) {
        super(jdbcTemplate, queryFactory);
        this.authorityRowMapper = authorityRowMapper;
    }

    @Override
    protected void select(SelectQuery sq, MapBackedParams p, Range range) {
        // DISTINCT is needed because the optional kat1_7 and record_key joins can give several
        // rows for one record.
        sq.selectDistinct(new String[]{
                QueryUtils.TC("record", "id"),
                QueryUtils.TC("record", "fk_fond"),
                QueryUtils.TC("record", "record_status_id"),
                QueryUtils.TC("record", "creation_event_id"),
                QueryUtils.TC("record", "activation_event_id"),
                QueryUtils.TC("record", "deletion_event_id"),
                QueryUtils.AS(QueryUtils.TC("kataut_4", "nazev"), "kinded_name"),
                QueryUtils.AS(QueryUtils.TC("kataut_4", "datcas"), "kinded_datcas"),
                QueryUtils.AS(QueryUtils.TC("kataut_4", "fk_fulltext_skupiny"), "kinded_directory_id"),
                QueryUtils.AS(QueryUtils.TC("kataut_4", "fk_fulltext_image"), "kinded_file_id"),
                QueryUtils.TC("kataut_4", "id_aut")
        });
    }

    @Override
    protected void selectCount(SelectQuery sq, MapBackedParams p) {
        // Counts distinct record ids for the same reason select uses DISTINCT, so the total
        // matches the number of records, not joined rows.
        sq.selectCountDistinct(QueryUtils.TC("record", "id"));
    }

    @Override
    protected ResultSetExtractor<List<RichAuthority>> createResultSetExtractor(SelectQuery sq, MapBackedParams p) {
        return new RowMapperResultSetExtractor<>(authorityRowMapper);
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams p) {
        sq.from("record");
        // Every result row pairs a record with its kataut_4 row through kataut_4.record_id.
        sq.joins().add("kataut_4",
                QueryUtils.COLSEQ(TC("record", "id"), TC("kataut_4", "record_id")));
        // Keeps records that are the target_record_id of a kat1_7 row whose source record, joined
        // again as related_record, is in one of the given fonds. A present but empty fond
        // parameter returns false before any join is added.
        if (p.has(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND)) {
            if (!p.hasLength(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND)) return false;
            sq.joins().add("kat1_7",
                            QueryUtils.COLSEQ(TC("record", "id"), TC("kat1_7", "target_record_id")))
                    .add(QueryUtils.AS("record", "related_record"),
                            new Brackets(sq)
                                    .eqRaw(TC("kat1_7", "source_record_id"), TC("related_record", "id")).and()
                                    .in(TC("related_record", "fk_fond"),
                                            ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.RECORD_RELATED_RECORD_FOND)))
                                    .toString());
        }

        // Drafts are excluded unless INCLUDE_DRAFT is present and true. Absent or false both add
        // activation_event_id IS NOT NULL.
        if (!p.has(CoreSearchParams.INCLUDE_DRAFT) || !p.<Boolean>get(CoreSearchParams.INCLUDE_DRAFT)) {
            sq.where().and().isNotNull(TC("record", "activation_event_id"));
        }

        // Deleted records are excluded unless INCLUDE_DELETED is present and true. The column is
        // wrapped by withoutIndexString before the IS NULL test.
        if (!p.has(CoreSearchParams.INCLUDE_DELETED) || !p.<Boolean>get(CoreSearchParams.INCLUDE_DELETED)) {
            sq.where().and().isNull(QueryUtils.withoutIndexString(TC("record", "deletion_event_id")));
        }

        // A fond parameter that is present but fails hasLength returns false instead of emitting
        // an IN condition.
        if (p.has(RecordConstants.SearchParams.FOND)) {
            if (!p.hasLength(RecordConstants.SearchParams.FOND)) return false;
            sq.where().and().in(TC("record", "fk_fond"),
                    ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.FOND)));
        }

        // A prefix longer than 100 characters returns false. Otherwise it is flattened with
        // StringUtil.flatString, uppercased and matched by like against the FLAT_PRIMARY_NAME key
        // of the record, under the alias prefix.
        if (p.has(RecordConstants.SearchParams.PREFIX)) {
            if (p.<String>get(RecordConstants.SearchParams.PREFIX).length() > 100) return false;
            String prefixTable = "prefix";
            sq.joins().add(QueryUtils.AS("record_key", prefixTable), new Brackets(sq)
                    .eqRaw(TC("record", "id"), TC(prefixTable, "record_id")).and()
                    .eq(TC(prefixTable, "name"), RecordKeyType.FLAT_PRIMARY_NAME.getId()).and()
                    .like(TC(prefixTable, "val"), StringUtil.flatString(p.<String>get(RecordConstants.SearchParams.PREFIX)).toUpperCase(),
                            false, true, 100).toString());
        }

        // A blank ICO value returns false. Otherwise the raw value is matched by like against the
        // CNA_OR_ICO key of the record, under a separate record_key alias ico, so it does not
        // clash with the prefix join.
        if (p.has(RecordConstants.SearchParams.ICO)) {
            if (p.<String>get(RecordConstants.SearchParams.ICO).isBlank()) return false;
            String icoTable = "ico";
            sq.joins().add(QueryUtils.AS("record_key", icoTable), new Brackets(sq)
                    .eqRaw(TC("record", "id"), TC(icoTable, "record_id")).and()
                    .eq(TC(icoTable, "name"), RecordKeyType.CNA_OR_ICO.getId()).and()
                    .like(TC(icoTable, "val"), p.<String>get(RecordConstants.SearchParams.ICO),
                            false, true, 250).toString());
        }

        // Count queries skip ORDER BY, since ordering does not change a count. Page queries sort
        // by record.sorting_key ascending.
        if (!count) {
            sq.orderBy().addAsc(TC("record", "sorting_key"));
        }
        return true;
    }


}
