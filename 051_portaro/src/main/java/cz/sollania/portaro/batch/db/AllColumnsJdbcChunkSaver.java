package cz.sollania.portaro.batch.db;

import cz.sollania.portaro.batch.ChunkSaver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.jdbc.core.JdbcOperations;
import org.springframework.jdbc.core.ParameterizedPreparedStatementSetter;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcOperations;

/**
 * Inserts items into a table in batches of chunkSize rows: INSERT INTO table (columns) VALUES (?, ...),
 * the columns given by the first item, the values set by the statement setter.
 */
@RequiredArgsConstructor
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class AllColumnsJdbcChunkSaver<E> implements ChunkSaver<E> {

    @NonNull JdbcOperations jdbcOperations;
    @NonNull String tableName;
    int chunkSize;
    @NonNull Consumer<String> logConsumer;
    @NonNull Function<E, List<String>> itemColumnsResolver;
    @NonNull ParameterizedPreparedStatementSetter<E> statementSetter;

    /**
     * Saver of rows given as maps of column name to value (all rows with the columns of the first).
     */
    @SuppressWarnings("unchecked")
    public AllColumnsJdbcChunkSaver(@NonNull NamedParameterJdbcOperations jdbcOperations, @NonNull String tableName, int chunkSize, @NonNull Consumer<String> logConsumer) {
        this(jdbcOperations.getJdbcOperations(), tableName, chunkSize, logConsumer,
                item -> new ArrayList<>(((Map<String, Object>) item).keySet()),
                (ps, item) -> {
                    int index = 1;
                    for (Object value : ((Map<String, Object>) item).values()) {
                        ps.setObject(index++, value);
                    }
                });
    }

    @Override
    public void save(@NonNull List<E> items) {
        if (items.isEmpty()) {
            return;
        }
        List<String> columns = itemColumnsResolver.apply(items.getFirst());
        String sql = "INSERT INTO " + tableName + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        int[][] counts = jdbcOperations.batchUpdate(sql, items, chunkSize, statementSetter);
        logConsumer.accept("Inserted %s rows into %s in %s chunks".formatted(items.size(), tableName, counts.length));
    }
}
