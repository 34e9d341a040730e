/*
 * Builds and runs paged searches over the record_operation table for a base search loader that
 * supplies the query and JDBC access. select names the returned columns. fillQuery adds the FROM
 * and an AND-joined WHERE built from the map-backed search params. mandatorySorting fixes the row
 * order, and createResultSetExtractor maps rows with one shared row mapper and cuts them to the
 * requested range.
 */
package cz.sollania.portaro.record.operation;

import cz.sollania.portaro.commons.util.ListUtil;
import cz.sollania.portaro.commons.util.ObjectUtil;
import cz.sollania.portaro.database.RangePagingResultSetExtractor;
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

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

public class SpringDbRecordOperationEntitySearchLoader extends AbstractSpringDbSearchLoader<
        MapBackedParams,
        RecordOperationEntity,
        RangePaging>
{

    /**
     * Created once in the constructor and handed to every extractor this loader builds, so every
     * search maps rows the same way.
     */
    @NonNull
    private final RowMapper<RecordOperationEntity> rowMapper;

    public SpringDbRecordOperationEntitySearchLoader(
            @NonNull final NamedParameterJdbcOperations jdbcTemplate,
            @NonNull final QueryFactory queryFactory) {
        super(jdbcTemplate, queryFactory);

        this.rowMapper = new RecordOperationEntityRowMapper();

    }

    @Override
    protected void select(
            @NonNull final SelectQuery sq,
            @NonNull final MapBackedParams p,
            @Nullable final SortingItem customSorting) {
        // The same columns are selected whatever the params or the custom sorting are.
        sq.select("id", "record_id", "event_id", "fk_uziv", "type_id", "fond_id", "department_id", "creation_date");
    }

    /**
     * Adds one condition per param that is present and not null. It returns false when a list
     * param is present but has no length, for example RECORD given as an empty list. An IN over
     * nothing could match no row anyway, so false marks the search as having no results.
     */
    @Override
    protected boolean fillQuery(
            final boolean count,
            @NonNull final SelectQuery sq,
            @NonNull final MapBackedParams p,
            @Nullable final SortingItem customSorting) {

        sq.from("record_operation");

        //Sestavení WHERE
        if (p.hasNotNull(RecordConstants.SearchParams.RECORD)) {
            if (!p.hasLength(RecordConstants.SearchParams.RECORD)) {
                return false; //prázdné hledání -> žádné výsledky
            }


            // Record ids go into the IN as given. The type, fond and department values are first
            // reduced to their ids through ListUtil.getListOfIds.
            sq.where().and().in("record_id", p.get(RecordConstants.SearchParams.RECORD));
        }
        if (p.hasNotNull(RecordConstants.SearchParams.OPERATION_TYPE)) {
            if (!p.hasLength(RecordConstants.SearchParams.OPERATION_TYPE)) {
                return false; //prázdné hledání -> žádné výsledky
            }

            sq.where().and().in("type_id", ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.OPERATION_TYPE)));
        }
        if (p.hasNotNull(RecordConstants.SearchParams.OPERATED_FOND)) {
            if (!p.hasLength(RecordConstants.SearchParams.OPERATED_FOND)) {
                return false; //prázdné hledání -> žádné výsledky
            }

            sq.where().and().in("fond_id", ListUtil.getListOfIds(p.get(RecordConstants.SearchParams.OPERATED_FOND)));
        }
        // The initiator is a single object, not a list, so it has no empty check; only its id is
        // compared with fk_uziv.
        if (p.hasNotNull(CoreSearchParams.INITIATOR)) {
            sq.where().and().eq("fk_uziv", p.get(CoreSearchParams.INITIATOR).getId());
        }
        if (p.hasNotNull(CoreSearchParams.DEPARTMENT)) {
            if (!p.hasLength(CoreSearchParams.DEPARTMENT)) {
                return false; //prázdné hledání -> žádné výsledky
            }

            sq.where().and().in("department_id", ListUtil.getListOfIds(p.get(CoreSearchParams.DEPARTMENT)));
        }

        // Both bounds are inclusive. With FROM_DATE and TO_DATE set to the same instant, only
        // operations created at exactly that instant match.
        if (p.hasNotNull(CoreSearchParams.FROM_DATE)) {
            sq.where().and().gtEq("creation_date", p.get(CoreSearchParams.FROM_DATE));
        }
        if (p.hasNotNull(CoreSearchParams.TO_DATE)) {
            sq.where().and().ltEq("creation_date", p.get(CoreSearchParams.TO_DATE));
        }

        return true;
    }

    /**
     * The only sortable field is the operation date, mapped to creation_date; no sorting given
     * means ascending by that date. Any other field throws UnsupportedOperationException. Then the id, so that
     * operations of one date come in one order on every page.
     */
    protected Sorting mandatorySorting(@Nullable final SortingItem customSorting, @NonNull final MapBackedParams p) {
        // With no custom sorting this falls back to ascending by operation date.
        var sorting = ObjectUtil.firstNotNull(customSorting, SortingItem.ofSimpleAsc(RecordConstants.SearchParams.OPERATION_DATE.getName()));
        if (sorting.field().equals(RecordConstants.SearchParams.OPERATION_DATE.getName())) {
            var column = "creation_date";
            if (sorting.asc()) {
                // The id is always ascending, even when the date is descending, so ties on
                // creation_date break the same way on every page.
                return Sorting.of(SortingItem.ofSimpleAsc(column)).append(Sorting.ofAsc("id"));
            } else {
                return Sorting.of(SortingItem.ofSimpleDesc(column)).append(Sorting.ofAsc("id"));
            }
        } else {
            // This fails when the sorting is resolved, so any other sort field gives no results at
            // all rather than an unsorted list.
            throw new UnsupportedOperationException("Sorting by %s is not supported yet".formatted(sorting.field()));
        }
    }

    @Override
    protected ResultSetExtractor<Chunk<RecordOperationEntity, RangePaging>> createResultSetExtractor(
            @NonNull final SelectQuery sq,
            @NonNull final MapBackedParams p,
            @NonNull final RangePaging paging,
            @NonNull final Sorting sorting) {
        // The paging passed in decides which slice of the rows the extractor keeps.
        return new RangePagingResultSetExtractor<>(rowMapper, paging);
    }
}
