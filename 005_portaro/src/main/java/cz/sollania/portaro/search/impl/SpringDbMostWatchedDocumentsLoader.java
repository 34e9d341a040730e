/*
 * Lists distinct ids of records whose opac_rating counter is above zero, highest counter first and
 * then by sorting_key. Each override fills in one part of a query whose assembly and execution
 * belong to the superclass. select sets the column list, fillQuery adds the FROM, the joins to
 * record_holding and opac_rating, and the filters. mandatorySorting fixes the order. Because
 * record_holding is joined, a record with several holdings yields several rows, which DISTINCT
 * collapses back to one.
 */
package cz.sollania.portaro.search.impl;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.AbstractSingleColumnSpringDbSearchLoader;
import cz.sollania.portaro.search.CoreSearchParams;
import cz.sollania.portaro.search.MapBackedParams;
import cz.sollania.portaro.search.RangePaging;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Collection;
import java.util.UUID;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.*;

public class SpringDbMostWatchedDocumentsLoader extends AbstractSingleColumnSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

    public SpringDbMostWatchedDocumentsLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        // record.id is the single column handed to the superclass, and the row mapper reads the id
        // column as a UUID.
        super(jdbcTemplate, queryFactory, "record", "id", new SelectedColumnRowMapper<>(UUID.class, "id"));
        // Needed because the record_holding join repeats a record once per holding.
        setDistinct(true);
    }

    @Override
    protected void select(SelectQuery sq, MapBackedParams params, @Nullable SortingItem customSorting) {
        // With DISTINCT the columns of the mandatory sorting have to be in the select list.
        sq.selectDistinct(TC("record", "id"), TC("opac_rating", "counter"), TC("record", "sorting_key"));
    }

    @Override
    protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        // Returning false tells the caller that the parameters cannot match anything.
        sq.from("record");
        sq.joins().add("record_holding", COLSEQ(TC("record", "id"), TC("record_holding", "record_id")));
        sq.joins().add("opac_rating", COLSEQ(TC("record", "id"), TC("opac_rating", "record_id")));
        // Only records with a positive counter qualify, so a record without any rating is never
        // listed.
        sq.where().and().gt(TC("opac_rating", "counter"), 0);
        if (p.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD))
            sq.where().and().notIn(TC("record", "id"), (Collection) p.get(RecordConstants.SearchParams.EXCLUDED_RECORD));
        if (p.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS))
            sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds((Collection) p.get(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS)));
        if (p.hasNotNull(RecordConstants.SearchParams.FOND)) {
            // A fond or department list that is present but fails hasLength ends the query with
            // false instead of producing an empty IN.
            if (!p.hasLength(RecordConstants.SearchParams.FOND))
                return false;
            sq.where().and().in(TC("record", "fk_fond"), ListUtil.getListOfIds((Collection) p.get(RecordConstants.SearchParams.FOND)));
        }
        if (p.hasNotNull(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return false;
            // Departments are matched on holdings, so a record qualifies when any one of its
            // holdings belongs to a listed department.
            sq.where().and().in(TC("record_holding", "department_id"), ListUtil.getListOfIds((Collection) p.get(CoreSearchParams.DEPARTMENT)));
        }
        if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DRAFT))
            sq.where().and().isNotNull(withoutIndexString(TC("record", "activation_event_id")));
        // Unless INCLUDE_EXCLUDED is true, holdings with a discardion event are dropped; the
        // record can still qualify through another holding.
        if (p.isEmptyOrFalse(RecordConstants.SearchParams.INCLUDE_EXCLUDED))
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "discardion_event_id")));
        // A single flag governs both deleted records and deleted holdings.
        if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DELETED)) {
            sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
            sq.where().and().isNull(withoutIndexString(TC("record_holding", "deletion_event_id")));
        }
        return true;
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
        // Records with equal counters fall back to ascending sorting_key. Records sharing both
        // values have no order defined between them.
        return Sorting.of(SortingItem.ofSimpleDesc(TC("opac_rating", "counter")), SortingItem.ofSimpleAsc(TC("record", "sorting_key")));
    }

}
