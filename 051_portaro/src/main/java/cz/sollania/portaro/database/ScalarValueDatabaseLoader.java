package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;
import cz.sollania.portaro.sql.generator.Where;

import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.dao.support.DataAccessUtils;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * A value of one column, of the given type, read from the database on each get.
 */
@RequiredArgsConstructor
public class ScalarValueDatabaseLoader<T> implements Provider<@NonNull T> {

    @NonNull private final Class<T> type;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final Consumer<SelectQuery> queryFiller;

    /**
     * The value of the column in the one row of the table that the condition selects; no row
     * (EmptyResultDataAccessException) or more rows than one throw.
     */
    public static <T> ScalarValueDatabaseLoader<T> ofQuery(@NonNull Class<T> type, @NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull String table, @NonNull String column, @NonNull Consumer<Where> whereFiller) {
        return new ScalarValueDatabaseLoader<>(type, jdbcTemplate, queryFactory, sq -> {
            sq.select(column);
            sq.from(table);
            whereFiller.accept(sq.where());
        });
    }

    @Override
    public @NonNull T get() {
        SelectQuery sq = queryFactory.newSelectQuery();
        queryFiller.accept(sq);
        return DataAccessUtils.nullableSingleResult(jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), type));
    }
}
