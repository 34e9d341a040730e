/*
 * Fills a query for a base loader that selects distinct record ids with an opac_rating counter
 * above zero. The query joins record to its holdings and ratings and applies the forbidden-record,
 * record-status, fond, department, draft, excluded and deleted params. It orders by counter
 * descending only when the base class is not asking for a count. Returning false for a present but
 * empty fond or department list stops filling before any later condition is added.
 */
package cz.sollania.portaro.search.impl;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.department.Department;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.UUID;

import lombok.NonNull;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.COLSEQ;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;
import static cz.sollania.portaro.commons.database.QueryUtils.withoutIndexString;

public class SpringDbMostWatchedDocumentsLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID> {

    public SpringDbMostWatchedDocumentsLoader(
            @NonNull NamedParameterJdbcOperations jdbcTemplate,
            @NonNull QueryFactory queryFactory
            ) {

        super(
                jdbcTemplate,
                queryFactory,
                "record",
                "id",
                new SelectedColumnRowMapper<>(UUID.class, "id")
        );
        // The record_holding join yields one row per holding, so without DISTINCT a record with
        // several holdings would appear several times.
        setDistinct(true);
    }

    @Override
    protected boolean fillQuery(boolean count, SelectQuery sq, MapBackedParams params) {
        sq.from("record");
        sq.joins().add("record_holding", COLSEQ(TC("record", "id"), TC("record_holding", "record_id")));
        sq.joins().add("opac_rating", COLSEQ(TC("record", "id"), TC("opac_rating", "record_id")));

        sq.where().and().gt(TC("opac_rating", "counter"), 0);
        if (params.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD)) {
            // Unlike record statuses below, forbidden records are passed straight through as UUIDs
            // with no id extraction.
            sq.where().and().notIn(TC("record", "id"), (Collection<UUID>) params.get(RecordConstants.SearchParams.FORBIDDEN_RECORD));
        }

        if (params.hasLength(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS)) {
            sq.where()
                    .and()
                    .notIn(
                            TC("record", "record_status_id"),
                            ListUtil.getListOfIds((Collection) params.get(RecordConstants.SearchParams.FORBIDDEN_RECORD_STATUS))
                    );
        }

        if (params.has(RecordConstants.SearchParams.FOND)) {
            if (!params.hasLength(RecordConstants.SearchParams.FOND)) {
                return false;
            }
            sq.where()
                    .and().in(TC("record", "fk_fond"), ListUtil.getListOfIds((Collection) params.get(RecordConstants.SearchParams.FOND)));
        }
        // Unlike the most-lent loader there is no all-departments shortcut; any present, non-empty
        // department list filters on the holding's department.
        if (params.has(CoreSearchParams.DEPARTMENT)) {
            if (!params.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false;
            }
            sq.where()
                    .and().in(TC("record_holding", "department_id"), ListUtil.getListOfIds((Collection<Department>) params.get(CoreSearchParams.DEPARTMENT)));
        }
        if (!params.has(CoreSearchParams.INCLUDE_DRAFT) || !((Boolean) params.get(CoreSearchParams.INCLUDE_DRAFT))) {
            sq.where()
                    .and().isNotNull(withoutIndexString(TC("record", "activation_event_id")))
            ;
        }
        // Discarded holdings are left out unless INCLUDE_EXCLUDED is present and true.
        if (!params.has(RecordConstants.SearchParams.INCLUDE_EXCLUDED) || !((Boolean) params.get(RecordConstants.SearchParams.INCLUDE_EXCLUDED))) {
            sq.where()
                    .and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")))
            ;
        }
        // Without INCLUDE_DELETED both the record and the holding must be undeleted, so a live
        // record whose only holdings are deleted is dropped.
        if (!params.has(CoreSearchParams.INCLUDE_DELETED) || !((Boolean) params.get(CoreSearchParams.INCLUDE_DELETED))) {
            sq.where()
                    .and().isNull(withoutIndexString(TC("record", "deletion_event_id")))
                    .and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")))
            ;
        }

        // Ordering is added only for the page query, not for the count; highest counter first,
        // then sorting_key ascending to break ties.
        if (!count) {
            sq.orderBy().addDesc(TC("opac_rating", "counter"));
            sq.orderBy().addAsc(TC("record", "sorting_key"));
        }
        return true;
    }
}
