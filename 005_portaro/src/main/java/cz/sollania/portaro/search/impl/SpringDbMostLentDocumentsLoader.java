/*
 * Returns one page of record ids ranked by how many vypuc2 rows point at each record within a date
 * window. getPage builds a single grouped SQL query through the query factory. It then adds
 * optional filters for forbidden exemplars, excluded records and statuses, fond, department,
 * drafts and deletions, and runs the query over the paging range. No count query is ever run:
 * getTotalElements reports the configured maxTotalElements whatever the params.
 */
package cz.sollania.portaro.search.impl;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.department.DepartmentAccessor;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.PageSearchLoader;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.UUID;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.*;

@RequiredArgsConstructor
public class SpringDbMostLentDocumentsLoader implements PageSearchLoader<MapBackedParams, UUID, RangePaging> {

    @NonNull
    private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull
    private final QueryFactory queryFactory;
    /**
     * Reported as the total for every params in place of a real count.
     */
    private final int maxTotalElements;
    @NonNull
    private final DepartmentAccessor departmentAccessor;

    @Override
    public Chunk<UUID, RangePaging> getPage(RangePaging paging, SortingItem customSorting, MapBackedParams params) {
        String countAlias = "pocet";
        SelectQuery sq = queryFactory.newSelectQuery();
        // Each result row carries the record id and its number of vypuc2 rows under the alias
        // pocet, which the ordering below refers to by name.
        sq.select(TC("vypuc2", "record_id"), AS(COUNT(TC("vypuc2", "record_id")), countAlias));
        sq.from("vypuc2");
        sq.joins().add("record", COLSEQ(TC("vypuc2", "record_id"), TC("record", "id")));
        // Only rows with cis_reze equal to 0 are counted. FROM_DATE and TO_DATE are both bound
        // here without a null check, unlike in the newest-documents loader.
        sq.where().and().eq(TC("vypuc2", "cis_reze"), 0)
                .and().gtEq(TC("vypuc2", "dat_prol"), params.get(CoreSearchParams.FROM_DATE))
                .and().ltEq(TC("vypuc2", "dat_prol"), params.get(CoreSearchParams.TO_DATE));

        // Each exclusion is added only when hasLength holds for its parameter.
        if (params.hasLength(ExemplarConstants.SearchParams.FORBIDDEN_EXEMPLAR))
            sq.where().and().notIn(TC("vypuc2", "fk_ex"), (Collection) params.get(ExemplarConstants.SearchParams.FORBIDDEN_EXEMPLAR));
        if (params.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD))
            sq.where().and().notIn(TC("record", "id"), (Collection) params.get(RecordConstants.SearchParams.EXCLUDED_RECORD));
        if (params.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS))
            sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds((Collection) params.get(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS)));
        // Unless the matching flag is set, records without an activation event and records with a
        // deletion event are left out.
        if (params.isEmptyOrFalse(CoreSearchParams.INCLUDE_DRAFT))
            sq.where().and().isNotNull(TC("record", "activation_event_id"));
        if (params.isEmptyOrFalse(CoreSearchParams.INCLUDE_DELETED))
            sq.where().and().isNull(TC("record", "deletion_event_id"));
        // A fond list that is present but fails hasLength cannot match anything, so an empty chunk
        // is returned before any query runs.
        if (params.hasNotNull(RecordConstants.SearchParams.FOND)) {
            if (!params.hasLength(RecordConstants.SearchParams.FOND))
                return Chunk.ofNothing();
            sq.where().and().in(TC("record", "fk_fond"), ListUtil.getListOfIds((Collection) params.get(RecordConstants.SearchParams.FOND)));
        }
        // department filter is skipped when the requested departments cover all of them
        if (params.hasNotNull(CoreSearchParams.DEPARTMENT) && !departmentAccessor.coversAllDepartments((Collection)params.get(CoreSearchParams.DEPARTMENT))) {
            // The department filter is placed on vypuc2.fk_pujc, a column of the counted rows, not
            // of record; an empty list again returns nothing without querying.
            if (!params.hasLength(CoreSearchParams.DEPARTMENT))
                return Chunk.ofNothing();
            sq.where().and().in(TC("vypuc2", "fk_pujc"), ListUtil.getListOfIds((Collection) params.get(CoreSearchParams.DEPARTMENT)));
        }

        // Grouping by record id gives one row per record. Ordering by the count and then by record
        // id gives tied counts a fixed order, so consecutive ranges neither overlap nor skip
        // records.
        sq.groupBy(TC("vypuc2", "record_id"));
        sq.orderBy().addDesc(countAlias, TC("vypuc2", "record_id"));

        // The range is applied in the SQL itself, and the extractor reads only record_id, as a
        // UUID.
        sq.setRange(paging.range());

        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), new RangePagingResultSetExtractor<>(new SelectedColumnRowMapper<>(UUID.class, "record_id"), paging));
    }

    @Override
    public int getTotalElements(MapBackedParams params) {
        return maxTotalElements;
    }

}
