/*
 * Builds the SQL for a paged search that returns record UUIDs from the view_opac_news view (alias
 * novinky) joined to kat1_4, newest first. fillQuery sets the FROM clause, the filters and, for
 * page queries only, the ordering. select then adds the record_id column, a per-record latest
 * date, the join and the grouping, while selectCount adds a distinct count with the same join. A
 * filter parameter that is present but empty makes fillQuery return false instead of building the
 * query.
 */
package cz.sollania.portaro.search.impl;

import cz.sollania.portaro.commons.object.Range;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.RecordConstants.SearchParams;
import cz.sollania.portaro.record.RecordStatus;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.UUID;

import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapperResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.MAX;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

public class SpringDbNewestDocumentsLoader extends AbstractSpringDbSearchLoader<MapBackedParams, UUID> {

    private static final String NOVINKY = "novinky";
    private static final String CREATE_DATE = "create_date";

    public SpringDbNewestDocumentsLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory);
    }

    @Override
    protected void select(SelectQuery sq, MapBackedParams p, Range range) {
        sq.select(TC("kat1_4", "record_id"),
                  AS(MAX(TC(NOVINKY, "datum")), CREATE_DATE));
        sq.joins().add("kat1_4", COLSEQ(TC("kat1_4", "id_zaz"), TC(NOVINKY, "fk_zaz")));
        // tridnaz is grouped as well because the page query orders by it, and grouped SQL can only
        // order by grouped or aggregated columns.
        sq.groupBy(TC("kat1_4", "record_id"), TC("kat1_4", "tridnaz"));
    }

    @Override
    protected void selectCount(SelectQuery sq, MapBackedParams p) {
        // Counts distinct fk_zaz, so several news rows joined to the same kat1_4 row count once.
        sq.selectCountDistinct(TC(NOVINKY, "fk_zaz"));
        // Repeats the join from select, because the forbidden-record filter and the ordering refer
        // to kat1_4 columns.
        sq.joins().add("kat1_4", COLSEQ(TC("kat1_4", "id_zaz"), TC(NOVINKY, "fk_zaz")));
    }

    @Override
    protected ResultSetExtractor<List<UUID>> createResultSetExtractor(SelectQuery sq, MapBackedParams p) {
        // Only record_id is read from each row, as a UUID; create_date serves ordering alone.
        return new RowMapperResultSetExtractor<>(new SelectedColumnRowMapper<>(UUID.class, "record_id"));
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams p) {
        // The alias defined here is the table name that every later filter column uses.
        sq.from(AS("view_opac_news", NOVINKY));

        if (p.hasLength(SearchParams.FORBIDDEN_RECORD)) {
            sq.where().and().notIn(TC("kat1_4", "record_id"), p.get(SearchParams.FORBIDDEN_RECORD));
        }
        if (p.hasLength(SearchParams.FORBIDDEN_RECORD_STATUS)) {
            sq.where().and().notIn(TC(NOVINKY, "status4"), ListUtil.getListOfIds(p.get(SearchParams.FORBIDDEN_RECORD_STATUS)));
        }
        // A missing INCLUDE_EXCLUDED counts as false, so excluded titles are dropped unless the
        // flag is present and true.
        if (!p.has(SearchParams.INCLUDE_EXCLUDED) || !p.get(SearchParams.INCLUDE_EXCLUDED)) {
            // nechci vyrazene tituly
            sq.where().and().notEq(TC(NOVINKY, "status4"), RecordStatus.EXCLUDED.getId());
        }

        //fond
        if (p.has(SearchParams.FOND)) {
            // A fond filter that is given but empty stops query building, while empty forbidden
            // lists above are simply skipped.
            if (p.hasLength(SearchParams.FOND)) {
                sq.where().and().in(TC(NOVINKY, "fk_dokfond"), ListUtil.getListOfIds(p.get(SearchParams.FOND)));
            } else {
                return false;
            }
        }
        // Both date bounds are inclusive.
        if (p.has(CoreSearchParams.FROM_DATE)) {
            sq.where().and().gtEq(TC(NOVINKY, "datum"), p.get(CoreSearchParams.FROM_DATE));
        }
        if (p.has(CoreSearchParams.TO_DATE)) {
            sq.where().and().ltEq(TC(NOVINKY, "datum"), p.get(CoreSearchParams.TO_DATE));
        }
        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (p.hasLength(CoreSearchParams.DEPARTMENT)) {
                sq.where().and().in(TC(NOVINKY, "fk_pujc"), ListUtil.getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
            } else {
                return false;
            }
        }
        if (p.has(SearchParams.EXEMPLAR_STATUS)) {
            if (p.hasLength(SearchParams.EXEMPLAR_STATUS)) {
                sq.where().and().in(TC(NOVINKY, "fk_status"), p.get(SearchParams.EXEMPLAR_STATUS));
            } else {
                return false;
            }
        }

        // Count queries get no ORDER BY. Page queries sort by latest create_date descending, with
        // ties broken by tridnaz ascending.
        if (!count) {
            // razeni
            sq.orderBy().addDesc(CREATE_DATE);
            sq.orderBy().addAsc(TC("kat1_4", "tridnaz"));
        }
        return true;
    }

}
