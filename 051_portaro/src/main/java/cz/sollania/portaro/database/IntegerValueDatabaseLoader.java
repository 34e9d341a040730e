package cz.sollania.portaro.database;

import cz.sollania.portaro.commons.object.Provider;
import cz.sollania.portaro.databaseproperties.DatabaseConnectionSettings;
import cz.sollania.portaro.databaseproperties.DatabaseProperties;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * An integer read from the database on each get.
 */
@RequiredArgsConstructor
public class IntegerValueDatabaseLoader implements Provider<@NonNull Integer> {

    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final QueryFactory queryFactory;
    @NonNull private final Consumer<SelectQuery> queryFiller;

    /**
     * The value of the column in the one row of the table that the condition selects; no row or
     * more rows than one throw.
     */
    public static IntegerValueDatabaseLoader ofQuery(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull String table, @NonNull String column, @NonNull Consumer<Brackets> whereFiller) {
        return new IntegerValueDatabaseLoader(jdbcTemplate, queryFactory, sq -> {
            sq.select(column);
            sq.from(table);
            whereFiller.accept(sq.where());
        });
    }

    /**
     * The greatest value of the column plus one (1 in an empty table).
     */
    public static IntegerValueDatabaseLoader ofMaxPlusOne(@NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull String table, @NonNull String column) {
        return new IntegerValueDatabaseLoader(jdbcTemplate, queryFactory, sq -> sq.select("coalesce(max(%s), 0) + 1".formatted(column)).from(table));
    }

    /**
     * The next value of a sequence: the generator of the given name on firebird, the sequence of
     * the given name on the other databases.
     */
    public static IntegerValueDatabaseLoader ofSequenceValueDbDependent(@NonNull String firebirdGenerator, @NonNull String sequence, @NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory, @NonNull DatabaseProperties databaseProperties) {
        if (DatabaseConnectionSettings.TYPE_FIREBIRD.equals(databaseProperties.getType())) {
            return new IntegerValueDatabaseLoader(jdbcTemplate, queryFactory, sq -> sq.select("gen_id(%s, 1)".formatted(firebirdGenerator)).from("rdb$database"));
        }
        return ofSequenceValue(sequence, jdbcTemplate, queryFactory);
    }

    /**
     * The next value of the sequence of the given name.
     */
    public static IntegerValueDatabaseLoader ofSequenceValue(@NonNull String sequence, @NonNull NamedParameterJdbcOperations jdbcTemplate, @NonNull QueryFactory queryFactory) {
        return new IntegerValueDatabaseLoader(jdbcTemplate, queryFactory, sq -> sq.select("nextval('%s')".formatted(sequence)));
    }

    @Override
    public @NonNull Integer get() {
        SelectQuery sq = queryFactory.newSelectQuery();
        queryFiller.accept(sq);
        List<Integer> values = jdbcTemplate.queryForList(sq.getSql(), sq.getParamMap(), Integer.class);
        if (values.size() != 1 || values.getFirst() == null) {
            throw new IllegalStateException("Query %s gave %s values, one not-null value expected".formatted(sq.getSql(), values.size()));
        }
        return values.getFirst();
    }
}
