package cz.sollania.portaro.search;

import cz.sollania.portaro.database.RangePagingResultSetExtractor;
import cz.sollania.portaro.sorting.Sorting;
import cz.sollania.portaro.sorting.SortingItem;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jspecify.annotations.Nullable;
import org.springframework.core.convert.converter.Converter;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

import static cz.sollania.portaro.commons.database.QueryUtils.AS;
import static cz.sollania.portaro.commons.database.QueryUtils.TC;

/**
 * Abstract implementation of PageSearchLoader loading data from relational database accessible by Spring
 * {@link NamedParameterJdbcOperations} with restricting loaded identifiers (items or any other entities) to RDB$DB_KEY
 * column. Required fields in query are automatically defined, but where, order by and joins has to be defined in
 * child class.
 *
 * @param <P> Type of search parameters
 * @param <RDB_KEY_FINAL_TYPE> Type of returned item
 */
public abstract class AbstractRdbKeyColumnSpringDbSearchLoader<P extends SearchParams, RDB_KEY_FINAL_TYPE> extends AbstractSpringDbSearchLoader<P, RDB_KEY_FINAL_TYPE, RangePaging> implements RowMapper<RDB_KEY_FINAL_TYPE> {

    /**
     * Row key column of the table; its raw bytes are converted to the final type instead of
     * loading a business identifier.
     */
    protected static final String DB_KEY = "RDB$DB_KEY";
    /**
     * Alias under which the key is selected; mapRow reads the bytes back by this exact name, so
     * both must stay in step.
     */
    protected static final String ID_ALIAS = "id";

    private final String table;

    private final Converter<byte[], RDB_KEY_FINAL_TYPE> rdbKeyToFinalTypeConverter;

    /**
     * The table name prefixes the key column in both the page and the count query, so joins added
     * by subclasses must not make that prefix ambiguous.
     */
    public AbstractRdbKeyColumnSpringDbSearchLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory, String table, Converter<byte[], RDB_KEY_FINAL_TYPE> rdbKeyToFinalTypeConverter) {
        super(jdbcTemplate, queryFactory);
        this.table = table;
        this.rdbKeyToFinalTypeConverter = rdbKeyToFinalTypeConverter;
    }

    @Override
    protected void select(SelectQuery sq, P searchParams, @Nullable SortingItem customSorting) {
        sq.select(AS(TC(table, DB_KEY), ID_ALIAS));
    }

    @Override
    protected void selectCount(SelectQuery sq, P searchParams) {
        sq.selectCount(TC(table, DB_KEY));
    }

    @Override
    protected ResultSetExtractor<Chunk<RDB_KEY_FINAL_TYPE, RangePaging>> createResultSetExtractor(SelectQuery sq, P searchParams, RangePaging paging, Sorting sorting) {
        // This loader is itself the row mapper, so every row becomes one converted key in result
        // order.
        return new RangePagingResultSetExtractor<>(this, paging);
    }

    @Override
    public RDB_KEY_FINAL_TYPE mapRow(ResultSet rs, int rowNum) throws SQLException {
        // The key is read as raw bytes, and the converter receives whatever getBytes returns,
        // including null for an SQL NULL.
        byte[] bytes = rs.getBytes(ID_ALIAS);
        return rdbKeyToFinalTypeConverter.convert(bytes);
    }
}
