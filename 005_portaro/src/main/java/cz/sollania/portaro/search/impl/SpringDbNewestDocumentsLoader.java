/*
 * Lists ids of records drawn from a view whose name is supplied per query, newest first by their
 * latest publish_date. The view is joined to record and grouped per record, so a record with many
 * view rows appears once, carrying its maximum publish date. select and selectCount give the page
 * query and the count query their different heads. fillQuery supplies the shared FROM and filters
 * for both, and mandatorySorting fixes the order. The extractor maps only the id column to a UUID
 * within the requested range.
 */
package cz.sollania.portaro.search.impl;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.database.SelectedColumnRowMapper;
import cz.sollania.portaro.exemplar.ExemplarConstants;
import cz.sollania.portaro.record.RecordConstants;
import cz.sollania.portaro.search.AbstractSpringDbSearchLoader;
import cz.sollania.portaro.search.Chunk;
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
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.db.QueryUtils.*;

public class SpringDbNewestDocumentsLoader extends AbstractSpringDbSearchLoader<MapBackedParams, UUID, RangePaging> {

    /**
     * Alias under which the view is queried; every column reference to the view goes through it.
     */
    private static final String VIEW_ALIAS = "news";
    /**
     * Alias of the aggregated date, referenced by name in the mandatory sorting.
     */
    private static final String MAX_PUBLISH_DATE = "max_publish_date";

    @NonNull
    private final Provider<@NonNull String> viewNameProvider;

    public SpringDbNewestDocumentsLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull Provider<@NonNull String> viewNameProvider) {
        super(jdbcTemplate, queryFactory);
        this.viewNameProvider = viewNameProvider;
    }

    @Override
    protected void select(@NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        // The aggregate collapses a record's view rows. For example, rows dated 3 March and 7
        // March for one record give a single row with max_publish_date 7 March.
        sq.select(TC("record", "id"), AS(MAX(TC(VIEW_ALIAS, "publish_date")), MAX_PUBLISH_DATE));
        sq.joins().add("record", COLSEQ(TC("record", "id"), TC(VIEW_ALIAS, "record_id")));
        // sorting_key is grouped as well so that the mandatory sorting may order by it next to the
        // aggregate.
        sq.groupBy(TC("record", "id"), TC("record", "sorting_key"));
    }

    @Override
    protected void selectCount(@NonNull SelectQuery sq, @NonNull MapBackedParams p) {
        // Counts distinct record ids rather than view rows, matching the one-row-per-record page
        // query. The record join is repeated here because fillQuery filters on record columns, and
        // the count must see the same rows as the page.
        sq.selectCountDistinct(TC(VIEW_ALIAS, "record_id"));
        sq.joins().add("record", COLSEQ(TC("record", "id"), TC(VIEW_ALIAS, "record_id")));
    }

    @Override
    protected ResultSetExtractor<Chunk<UUID, RangePaging>> createResultSetExtractor(@NonNull SelectQuery sq, @NonNull MapBackedParams p, @NonNull RangePaging paging, @NonNull Sorting sorting) {
        // The label id comes from record.id in select.
        return new RangePagingResultSetExtractor<>(new SelectedColumnRowMapper<>(UUID.class, "id"), paging);
    }

    @Override
    protected boolean fillQuery(boolean count, @NonNull SelectQuery sq, @NonNull MapBackedParams p, @Nullable SortingItem customSorting) {
        // The provider is asked for the view name here, on every query, count or page.
        sq.from(AS(viewNameProvider.get(), VIEW_ALIAS));

        if (p.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD))
            sq.where().and().notIn(TC("record", "id"), (Collection<UUID>)p.get(RecordConstants.SearchParams.EXCLUDED_RECORD));
        if (p.hasLength(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS))
            sq.where().and().notIn(TC("record", "record_status_id"), ListUtil.getListOfIds((Collection)p.get(RecordConstants.SearchParams.EXCLUDED_RECORD_STATUS)));
        if (p.hasNotNull(RecordConstants.SearchParams.FOND)) {
            // A fond, exemplar status or department list that is present but fails hasLength ends
            // the query with false rather than an empty IN.
            if (!p.hasLength(RecordConstants.SearchParams.FOND))
                return false;
            sq.where().and().in(TC("record", "fk_fond"), ListUtil.getListOfIds((Collection) p.get(RecordConstants.SearchParams.FOND)));
        }
        // Each date bound is optional, so with only FROM_DATE set the window is open-ended. The
        // bounds filter view rows before grouping, so max_publish_date is the latest date inside
        // the window, not the latest overall.
        if (p.hasNotNull(CoreSearchParams.FROM_DATE))
            sq.where().and().gtEq(TC(VIEW_ALIAS, "publish_date"), p.get(CoreSearchParams.FROM_DATE));
        if (p.hasNotNull(CoreSearchParams.TO_DATE))
            sq.where().and().ltEq(TC(VIEW_ALIAS, "publish_date"), p.get(CoreSearchParams.TO_DATE));
        if (p.hasNotNull(ExemplarConstants.SearchParams.EXEMPLAR_STATUS)) {
            if (!p.hasLength(ExemplarConstants.SearchParams.EXEMPLAR_STATUS))
                return false;
            // Exemplar status and department are matched on view rows, so one qualifying row is
            // enough to list a record.
            sq.where().and().in(TC(VIEW_ALIAS, "exemplar_status_id"), ListUtil.getListOfIds((Collection) p.get(ExemplarConstants.SearchParams.EXEMPLAR_STATUS)));
        }
        if (p.hasNotNull(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT))
                return false;
            sq.where().and().in(TC(VIEW_ALIAS, "department_id"), ListUtil.getListOfIds((Collection) p.get(CoreSearchParams.DEPARTMENT)));
        }
        // Unless the matching flag is set, records without an activation event and records with a
        // deletion event are left out.
        if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DRAFT))
            sq.where().and().isNotNull(withoutIndexString(TC("record", "activation_event_id")));
        if (p.isEmptyOrFalse(CoreSearchParams.INCLUDE_DELETED))
            sq.where().and().isNull(withoutIndexString(TC("record", "deletion_event_id")));
        return true;
    }

    @Override
    protected Sorting mandatorySorting(@Nullable SortingItem customSorting, @NonNull MapBackedParams p) {
        // Newest first by latest publish date, then by sorting_key and the record id for a stable order.
        return Sorting.of(SortingItem.ofSimpleDesc(MAX_PUBLISH_DATE), SortingItem.ofSimpleAsc(TC("record", "sorting_key")), SortingItem.ofSimpleAsc(TC("record", "id")));
    }

}
