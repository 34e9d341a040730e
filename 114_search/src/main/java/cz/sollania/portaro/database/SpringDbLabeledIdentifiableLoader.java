/*
 * Loads every row of one table with a select built by the query factory and turns each row into an
 * object through the subclass's createObject, which receives the id read by getId and the name
 * column read as a string. Table and column names are fixed at construction, and the order column
 * is optional. A new query is built and run on each getAll call. Subclasses can override getId to
 * read the id differently and can read further columns in createObject from the same result set.
 */
package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.AllValuesProvider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import lombok.NonNull;

import org.jspecify.annotations.Nullable;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads all rows of a codebook table (id and name columns, optionally ordered by a column) and
 * creates an object of each row.
 *
 * @param <E> type of loaded object
 * @param <ID> type of id column value
 */
public abstract class SpringDbLabeledIdentifiableLoader<E, ID> implements AllValuesProvider<E> {

    @NonNull protected final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull protected final QueryFactory queryFactory;
    @NonNull private final String table;
    @NonNull private final String idColumn;
    @NonNull private final String nameColumn;
    /**
     * Null means no ORDER BY is added, so the row order is left to the database.
     */
    @Nullable private final String orderColumn;

    /**
     * For loaders whose rows need no particular order; it passes a null order column.
     */
    protected SpringDbLabeledIdentifiableLoader(NamedParameterJdbcOperations jdbcTemplate, QueryFactory queryFactory, String table, String idColumn, String nameColumn) {
        this(jdbcTemplate, queryFactory, table, idColumn, nameColumn, null);
    }

    protected SpringDbLabeledIdentifiableLoader(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull String table, @NonNull String idColumn, @NonNull String nameColumn, @Nullable String orderColumn) {
        this.jdbcTemplate = jdbcTemplate;
        this.queryFactory = queryFactory;
        this.table = table;
        this.idColumn = idColumn;
        this.nameColumn = nameColumn;
        this.orderColumn = orderColumn;
    }

    @Override
    public List<E> getAll() {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(table);
        // Only a set order column adds sorting; the select itself always takes all rows of the
        // table.
        if (orderColumn != null) {
            sq.orderBy(orderColumn);
        }
        // The mapper passes the result set still positioned on the current row, so createObject
        // can read any other column of that row besides id and name.
        return jdbcTemplate.query(sq.getSql(), sq.getParamMap(), (rs, rowNum) -> createObject(getId(rs, idColumn), rs.getString(nameColumn), rs));
    }

    /**
     * The cast is unchecked because of erasure, so a column value of another class than ID is not
     * rejected here. The method is protected so a subclass can read the id another way, e.g. with
     * a typed getObject call.
     */
    @SuppressWarnings("unchecked")
    protected ID getId(ResultSet rs, String idColumn) throws SQLException {
        return (ID) rs.getObject(idColumn);
    }

    protected abstract E createObject(ID id, String name, ResultSet rs) throws SQLException;
}
