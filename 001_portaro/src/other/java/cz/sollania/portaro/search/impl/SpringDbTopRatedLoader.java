/*
 * Builds the SQL for a paged search of record UUIDs that have a positive rating, ordered best
 * rated first. The base class is given the record table, the id column and a mapper that reads id
 * as a UUID. fillQuery joins record to record_holding and opac_hodnoceni and applies forbidden,
 * fond, department, draft, excluded and deleted filters. It returns false when a fond or
 * department filter is present but empty.
 */
package cz.sollania.portaro.search.impl;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.RecordConstants.SearchParams;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.UUID;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.database.QueryUtils.withoutIndexString;

public class SpringDbTopRatedLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID> {

    public SpringDbTopRatedLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory, "record", "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
        // Each record can join several record_holding rows, so without DISTINCT the same id would
        // repeat.
        setDistinct(true);
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams p) {
        sq.from("record");
        sq.joins().add("record_holding", COLSEQ(TC("record", "id"), TC("record_holding", "record_id")));
        sq.joins().add("opac_hodnoceni", COLSEQ(TC("record", "id"), TC("opac_hodnoceni", "record_id")));
        // Only records whose opac_hodnoceni.hodnota is above zero are returned.
        sq.where().and().gt(TC("opac_hodnoceni", "hodnota"), 0);

        if (p.hasLength(SearchParams.FORBIDDEN_RECORD)) {
            sq.where().and().notIn(TC("record", "id"), p.get(SearchParams.FORBIDDEN_RECORD));
        }
        if (p.hasLength(SearchParams.FORBIDDEN_RECORD_STATUS)) {
            // Forbidden status ids are converted to a plain id list before going into NOT IN.
            sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds(p.get(SearchParams.FORBIDDEN_RECORD_STATUS)));
        }

        //fond
        if (p.has(SearchParams.FOND)) {
            if (p.hasLength(SearchParams.FOND)) {
                sq.where().and().in(TC("record", "fk_fond"), ListUtil.getListOfIds(p.get(SearchParams.FOND)));
            } else {
                return false;
            }
        }
        //filtr pujcovni jednotky
        if (p.has(CoreSearchParams.DEPARTMENT)) {
            if (p.hasLength(CoreSearchParams.DEPARTMENT)) {
                // The department filter works on holdings, so a record qualifies if any of its
                // holdings is in a listed department.
                sq.where().and().in(TC("record_holding", "department_id"), ListUtil.getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
            } else {
                return false;
            }
        }
        // Drafts are left out by requiring a non-null activation_event_id, unless INCLUDE_DRAFT is
        // present and true.
        if (!p.has(CoreSearchParams.INCLUDE_DRAFT) || !p.get(CoreSearchParams.INCLUDE_DRAFT)) {
            //nechci tituly v planu
            sq.where().and().isNotNull(withoutIndexString(TC("record", "activation_event_id")));
        }
        // Excluded titles are left out by requiring a null discardion_event_id on the joined
        // holding.
        if (!p.has(SearchParams.INCLUDE_EXCLUDED) || !p.get(SearchParams.INCLUDE_EXCLUDED)) {
            //nechci vyrazene tituly
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));
        }
        // The deleted filter checks both the record and the joined holding, so a live record
        // matches only through undeleted holdings.
        if (!p.has(CoreSearchParams.INCLUDE_DELETED) || !p.get(CoreSearchParams.INCLUDE_DELETED)) {
            //nechci vymazane tituly
            sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));
        }
        // Ordering applies only to page queries: highest hodnota first, then highest pocet, then
        // sorting_key ascending.
        if (!count) {
            // razeni
            sq.orderBy().addDesc(TC("opac_hodnoceni", "hodnota"));
            sq.orderBy().addDesc(TC("opac_hodnoceni", "pocet"));
            sq.orderBy().addAsc(TC("record", "sorting_key"));
        }
        return true;
    }
}
