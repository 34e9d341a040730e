package cz.sollania.portaro.batch.db;

import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.search.Chunk;
import cz.sollania.portaro.sql.generator.Brackets;
import cz.sollania.portaro.sql.generator.QueryFactory;
import cz.sollania.portaro.sql.generator.SelectQuery;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Loads all rows of a table page by page ordered by its key columns; the cursor is the last row
 * read, the next page the rows after its key values.
 */
@RequiredArgsConstructor
public class KeysetPagingJdbcChunkLoader implements ChunkLoader<Map<String, Object>, Object, Map<String, Object>> {

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final String tableName;
    @NonNull private final List<String> keyColumns;
    @NonNull private final RowMapper<Map<String, Object>> rowMapper;
    private final int pageSize;
    @NonNull private final Consumer<String> logConsumer;

    @Override
    public Chunk<Map<String, Object>, Map<String, Object>> loadFirst(@NonNull Object params) {
        return load(null);
    }

    @Override
    public Chunk<Map<String, Object>, Map<String, Object>> loadNext(@NonNull Object params, @NonNull Map<String, Object> lastRow) {
        return load(lastRow);
    }

    private Chunk<Map<String, Object>, Map<String, Object>> load(Map<String, Object> lastRow) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(tableName);
        if (lastRow != null) {
            // (k1 > v1 or k1 is null) or (k1 = v1 and (k2 > v2 or k2 is null)) or ...; nulls sort last, none is after a null
            // (so none after a row whose keys are all null)
            Brackets after = sq.where().brackets().addStringCondition("1 = 0");
            for (int i = 0; i < keyColumns.size(); i++) {
                Object value = lastRow.get(keyColumns.get(i).toLowerCase());
                if (value == null) {
                    continue;
                }
                Brackets variant = after.or().brackets();
                for (int j = 0; j < i; j++) {
                    variant.and().eq(keyColumns.get(j), lastRow.get(keyColumns.get(j).toLowerCase()));
                }
                variant.and().brackets().gt(keyColumns.get(i), value).or().isNull(keyColumns.get(i));
            }
        }
        sq.orderBy().addAsc(keyColumns.stream().map(column -> column + " NULLS LAST").toArray(String[]::new));
        List<Map<String, Object>> rows = jdbcTemplate.query(sq.getSql() + " FETCH FIRST " + pageSize + " ROWS ONLY", sq.getParamMap(), rowMapper);
        logConsumer.accept("Loaded %s rows of %s".formatted(rows.size(), tableName));
        return rows.size() < pageSize ? Chunk.ofDefinitelyFinal(rows) : Chunk.of(rows, rows.getLast());
    }
}
