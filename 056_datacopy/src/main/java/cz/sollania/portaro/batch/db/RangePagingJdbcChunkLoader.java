/*
 * Pages through a table with OFFSET and FETCH NEXT, and each chunk's cursor is the offset of the
 * next page; a page shorter than pageSize ends the paging. With pageSize 1000 and 2500 rows, loads
 * start at 0, 1000 and 2000, and the last returns 500 rows and is final.
 */
package cz.sollania.portaro.batch.db;

import cz.sollania.portaro.batch.ChunkLoader;
import cz.sollania.portaro.search.Chunk;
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
 * Loads all rows of a table (one without a key) page by page by offset; the cursor is the offset of
 * the next page.
 */
@RequiredArgsConstructor
public class RangePagingJdbcChunkLoader implements ChunkLoader<Map<String, Object>, Object, Integer> {

    @NonNull private final QueryFactory queryFactory;
    @NonNull private final NamedParameterJdbcOperations jdbcTemplate;
    @NonNull private final String tableName;
    @NonNull private final RowMapper<Map<String, Object>> rowMapper;
    private final int pageSize;
    @NonNull private final Consumer<String> logConsumer;

    @Override
    public Chunk<Map<String, Object>, Integer> loadFirst(@NonNull Object params) {
        return loadNext(params, 0);
    }

    @Override
    public Chunk<Map<String, Object>, Integer> loadNext(@NonNull Object params, @NonNull Integer offset) {
        SelectQuery sq = queryFactory.newSelectQuery();
        sq.select().from(tableName);
        // The paging clauses are added to the generated SQL as text, and params are never used.
        String sql = sq.getSql() + " OFFSET " + offset + " ROWS FETCH NEXT " + pageSize + " ROWS ONLY";
        List<Map<String, Object>> rows = jdbcTemplate.query(sql, sq.getParamMap(), rowMapper);
        logConsumer.accept("Loaded %s rows of %s from offset %s".formatted(rows.size(), tableName, offset));
        // A table holding an exact multiple of pageSize rows costs one more query, which returns
        // no rows and ends the paging.
        return rows.size() < pageSize ? Chunk.ofDefinitelyFinal(rows) : Chunk.of(rows, offset + rows.size());
    }
}
