package cz.sollania.portaro.search;

import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.Objects;

import lombok.NonNull;
import lombok.Setter;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Abstract implementation of PageSearchLoader loading data from relational database accessible by Spring
 * {@link NamedParameterJdbcOperations} with restricting loaded data to single column of table given in constructor.
 * <br><br>
 * Required fields in query/query result are automatically defined, but where, order by and joins has to be defined
 * in child class.
 *
 * @param <P> Type of search parameters
 * @param <ITEM> Type of returned item
 * @param <PAGING> Kind of paging
 */
public abstract class AbstractSingleColumnSpringDbSearchLoader<P extends SearchParams, ITEM, PAGING extends Paging> extends AbstractSpringDbSearchLoader<P, ITEM, PAGING> {

    /** Table with required loaded column */
    @NonNull
    private final String table;
    /** Name of required loaded column */
    @NonNull
    private final String column;

    /** Row mapper for mapping single row result */
    @NonNull
    private final RowMapper<ITEM> rowMapper;

    /** True if DISTINCT select is preferred */
    @Setter
    private boolean distinct = false;

    public AbstractSingleColumnSpringDbSearchLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull String table, @NonNull String column, @NonNull RowMapper<ITEM> rowMapper) {
        super(jdbcTemplate, queryFactory);
        Objects.requireNonNull(jdbcTemplate, "jdbcTemplate is marked non-null but is null");
        Objects.requireNonNull(queryFactory, "queryFactory is marked non-null but is null");
        Objects.requireNonNull(table, "table is marked non-null but is null");
        Objects.requireNonNull(column, "column is marked non-null but is null");
        Objects.requireNonNull(rowMapper, "rowMapper is marked non-null but is null");
        this.table = table;
        this.column = column;
        this.rowMapper = rowMapper;
    }


    /**
     * The DISTINCT choice here must match selectCount, otherwise the total would disagree with the
     * number of rows that pages can return.
     */
    @Override
    protected void select(SelectQuery sq, P params, @Nullable SortingItem customSorting) {
        if(distinct)
            sq.selectDistinct(TC(table, column));
        else
            sq.select(TC(table, column));
    }

    @Override
    protected void selectCount(SelectQuery sq, P params) {
        // Counting distinct values keeps the total consistent with a DISTINCT page select; a plain
        // count would include duplicates.
        if(distinct)
            sq.selectCountDistinct(TC(table, column));
        else
            sq.selectCount(TC(table, column));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected ResultSetExtractor<Chunk<ITEM, PAGING>> createResultSetExtractor(SelectQuery sq, P params, PAGING paging, Sorting sorting) {
        // The supplied mapper receives each row of the single selected column; restrictRange has
        // already refused any other paging than range paging.
        return (ResultSetExtractor<Chunk<ITEM, PAGING>>) (ResultSetExtractor<?>) new RangePagingResultSetExtractor<>(rowMapper, (RangePaging) paging);
    }
}
